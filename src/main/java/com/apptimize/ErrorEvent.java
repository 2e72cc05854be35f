/*
 * Logs an event type and its detail at debug level under this class's name.
 */
package com.apptimize;

final class ErrorEvent {
    private static final String TAG = ErrorEvent.class.getSimpleName();

    void dispatch(EventType type, Object detail) {
        Logger.debug(TAG, type + " " + detail);
    }
}
