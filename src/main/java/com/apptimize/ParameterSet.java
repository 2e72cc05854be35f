package com.apptimize;

/**
 * Holds one shared static int counter, which starts at zero.
 */
class ParameterSet {
    static int counter;
}
