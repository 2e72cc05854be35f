package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectComparator {

    public static boolean deepEquals(final Object obj1, final Object obj2) {
        if (obj1 == obj2)
            return true;

        if (obj1 == null || obj2 == null)
            return false;

        if (obj1 instanceof Number && obj2 instanceof Number) {
            return numbersEqual((Number) obj1, (Number) obj2);
        } else if (obj1 instanceof Map && obj2 instanceof Map) {
            final Map<?, ?> map1 = (Map<?, ?>) obj1;
            final Map<?, ?> map2 = (Map<?, ?>) obj2;
            final Set<Object> allKeys = new HashSet<>();
            allKeys.addAll(map1.keySet());
            allKeys.addAll(map2.keySet());
            for (final Object key : allKeys) {
                if (!deepEquals(map1.get(key), map2.get(key)))
                    return false;
            }
            return true;
        } else if (obj1 instanceof List && obj2 instanceof List) {
            final List<Object> list1 = (List<Object>) obj1;
            final List<Object> list2 = (List<Object>) obj2;
            if (list1.size() != list2.size())
                return false;
            for (int i = 0; i < list1.size(); ++i) {
                if (!deepEquals(list1.get(i), list2.get(i)))
                    return false;
            }
            return true;
        } else {
            return obj1.equals(obj2);
        }
    }

    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }

    public static boolean mapsEqual(final Map<String, Object> map1, final Map<String, Object> map2) {
        if (!map1.keySet().equals(map2.keySet()))
            return false;

        for (final String key : map1.keySet()) {
            final Object value1 = map1.get(key);
            final Object value2 = map2.get(key);

            if (value1 == null || value2 == null) {
                if (value1 != value2)
                    return false;

                continue;
            }

            if (value1 instanceof Number && value2 instanceof Number) {
                if (!numbersEqual((Number) value1, (Number) value2))
                    return false;
            } else if (!value1.equals(value2)) {
                return false;
            }
        }

        return true;
    }


    public static boolean numbersEqual(final Number n1, final Number n2) {
        // Handles permutations between integers and floating points.
        return Math.abs(n1.doubleValue() - n2.doubleValue()) < EPSILON;
    }

    private static double EPSILON = 1e-4;
}
