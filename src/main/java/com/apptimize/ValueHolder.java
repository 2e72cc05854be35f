/*
 * A mutable holder of one Object value.
 */
package com.apptimize;

class ValueHolder {
    Object value;
}
