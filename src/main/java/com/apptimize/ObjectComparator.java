/*
 * Equality helpers for loosely typed values, where numbers of different types compare by value
 * within a small tolerance. deepEquals recurses through maps and lists, while mapsEqual compares
 * flat maps. Both rely on numbersEqual for numeric values.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectComparator {

    public static boolean deepEquals(final Object left, final Object right) {
        if (left == right)
            return true;

        if (left == null || right == null)
            return false;

        // The number check comes first, so Integer 3 and Double 3.00001 count as equal even though
        // equals would reject them.
        if (left instanceof Number && right instanceof Number) {
            return numbersEqual((Number) left, (Number) right);
        } else if (left instanceof Map && right instanceof Map) {
            final Map<?, ?> map1 = (Map<?, ?>) left;
            final Map<?, ?> map2 = (Map<?, ?>) right;
            // Keys from both maps are checked, and a key missing on one side reads as null, so a
            // key mapped to null matches an absent key.
            final Set<Object> allKeys = new HashSet<>();
            allKeys.addAll(map1.keySet());
            allKeys.addAll(map2.keySet());
            for (final Object key : allKeys) {
                if (!deepEquals(map1.get(key), map2.get(key)))
                    return false;
            }
            return true;
        } else if (left instanceof List && right instanceof List) {
            final List<Object> list1 = (List<Object>) left;
            final List<Object> list2 = (List<Object>) right;
            // Lists must match in length and in element order.
            if (list1.size() != list2.size())
                return false;
            for (int i = 0; i < list1.size(); ++i) {
                if (!deepEquals(list1.get(i), list2.get(i)))
                    return false;
            }
            return true;
        } else {
            // Mixed kinds, such as a Map against a List, fall through to plain equals.
            return left.equals(right);
        }
    }

    public static boolean equalsNullSafe(Object left, Object right) {
        // Two nulls are equal; null against a non-null value is not.
        return left == right || (left != null && left.equals(right));
    }

    public static boolean mapsEqual(final Map<String, Object> map1, final Map<String, Object> map2) {
        // Unlike deepEquals, key sets must match exactly, and values that are not numbers are
        // compared with equals rather than recursively.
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


    /**
     * Compares as doubles: 2 and 2.00005 differ by 5e-5 and match, while 2 and 2.001 do not.
     */
    public static boolean numbersEqual(final Number n1, final Number n2) {
        // Handles permutations between integers and floating points.
        return Math.abs(n1.doubleValue() - n2.doubleValue()) < EPSILON;
    }

    /**
     * Strict upper bound on the difference that numbersEqual accepts.
     */
    private static double EPSILON = 1e-4;
}
