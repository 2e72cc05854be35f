/*
 * Reads a result callback from info, which must be a StoreEntry or the cast throws.
 */
package com.apptimize;

class ValueInfo {
    static ResultCallback<?> descriptorOf(ValueInfo info) {
        return StoreEntry.callbackOf((StoreEntry<?>) info);
    }
}
