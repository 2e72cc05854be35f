/*
 * Registers ActivityLifecycleListener instances through a single register method.
 */
package com.apptimize;

interface LifecycleRegistry {
    void register(ActivityLifecycleListener listener);
}
