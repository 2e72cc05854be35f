/*
 * Accepts LifecycleHookListener registrations through one register method.
 */
package com.apptimize;

interface LifecycleHookRegistry {
    void register(LifecycleHookListener listener);
}
