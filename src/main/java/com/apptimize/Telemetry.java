/*
 * Holds only the log tag for telemetry messages, taken from the class name.
 */
package com.apptimize;

final class Telemetry {
    static final String TAG = Telemetry.class.getSimpleName();
}
