/*
 * Gives read-only access to key-value properties; the static factory adapts any map and looks keys
 * up in it directly on each call.
 */
package com.apptimize;

import java.util.Map;

interface PropertyProvider {
    Object getValue(String key);

    boolean hasKey(String key);

    Map<String, Object> getProperties();

    // The app's properties: the Properties handed to the start.
    static PropertyProvider of(final Map<?, ?> properties) {
        return new PropertyProvider() {
            @Override
            public Object getValue(String key) {
                // Returns null both for a missing key and for a key stored with null; hasKey tells
                // the two apart.
                return properties.get(key);
            }

            @Override
            public boolean hasKey(String key) {
                return properties.containsKey(key);
            }

            @Override
            public Map<String, Object> getProperties() {
                return DeviceIdentity.checkedMap(properties, String.class);
            }
        };
    }
}
