/*
 * A package-wide static mode number that starts at zero.
 */
package com.apptimize;

final class Debug {
    static int mode = 0;
}
