/*
 * Holds one static, mutable int counter that starts at zero.
 */
package com.apptimize;

final class FlowCounter {
    static int count = 0;
}
