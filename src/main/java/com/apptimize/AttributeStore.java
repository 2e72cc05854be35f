/*
 * Name-to-flag map guarded by the instance lock.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

final class AttributeStore {
    private final Map<String, Boolean> values = new HashMap<>();

    /**
     * Returns a copy made under the lock, so callers can iterate it freely and their changes never
     * reach the store.
     */
    synchronized Map<String, Boolean> getValues() {
        return new HashMap<>(values);
    }
}
