/*
 * A mutable holder for one int count that starts at zero and is changed directly by callers.
 */
package com.apptimize;

class CounterHolder {
    int count;
}
