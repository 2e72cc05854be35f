/*
 * A single static int counter, visible package-wide, that is zero until changed.
 */
package com.apptimize;

final class Counters {
    static int count;
}
