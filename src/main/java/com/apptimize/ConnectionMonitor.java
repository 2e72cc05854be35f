/*
 * Logs the library's shared log tag at info level, under this class's simple name, when a
 * connection is made.
 */
package com.apptimize;

final class ConnectionMonitor {
    private static final String TAG = ConnectionMonitor.class.getSimpleName();

    static void onConnected() {
        Logger.info(TAG, Apptimize.logTag);
    }
}
