/*
 * Condition operators, with UNRECOGNIZED as the fallback for unknown names.
 */
package com.apptimize;

enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL,
    IS_TRUE, MATCHES_MAP, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, IS_UNDEFINED, IS_DEFINED,
    PROPERTY_IS_NULL, PROPERTY_IS_NOT_NULL, HAS_PROPERTY, LACKS_PROPERTY, IS_VALID_OPERATOR, IS_INVALID_OPERATOR,
    UNRECOGNIZED;

    static Operator fromString(String name) {
        for (Operator op : values()) {
            // Matches the constant's exact name, case-sensitively. For example, "equals" or null
            // gives UNRECOGNIZED.
            if (op.toString().equals(name)) {
                return op;
            }
        }
        return UNRECOGNIZED;
    }
}
