/*
 * Checks that a value map holds only JSON-friendly types, and builds attribute maps that name a
 * class and an index.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapUtils {
    private static final String[] KEYS = {""};

    static void checkValues(Map<String, Object> values) {
        for (Object value : values.values()) {
            // Null, String, Number, Boolean, List and Map values pass. Anything else, such as a
            // Date, throws IllegalArgumentException with the value's text. Contents of nested
            // lists and maps are not checked.
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof List || value instanceof Map)) {
                throw new IllegalArgumentException(String.valueOf(value));
            }
        }
    }

    static AttributeMap create(Class<?> type, String indexKey, Integer index) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEYS[0], type.getName());
        // The index may be null; it is stored as given under the caller's key.
        map.put(indexKey, index);
        return new AttributeMap(map);
    }
}
