/*
 * Kinds of value: scalar, map, list, set, rules, property or unrecognized.
 */
package com.apptimize;

enum ValueType {
    SCALAR, MAP, LIST, SET, RULES, PROPERTY, UNRECOGNIZED
}
