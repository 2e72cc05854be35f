/*
 * Looks up a value by string key.
 */
package com.apptimize;

interface ValueProvider {
    Object valueFor(String key);
}
