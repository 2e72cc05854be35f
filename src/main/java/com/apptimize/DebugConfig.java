/*
 * A static boolean named traceEnabled that is false by default.
 */
package com.apptimize;

final class DebugConfig {
    static boolean traceEnabled;
}
