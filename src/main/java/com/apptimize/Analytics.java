/*
 * Each helper appends its argument's string form to the event text and passes the result to
 * record, which writes it at verbose level through Logger under this class's tag.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    static void record(String event) {
        Logger.verbose(TAG, event);
    }

    /**
     * No separator is added: ("open", 42) logs "open42".
     */
    static void recordWithId(String event, long id) {
        record(event + id);
    }

    static void recordMethod(String event, Method method) {
        record(event + method);
    }

    static void track(String event) {
        record(event);
    }

    static void logView(String event, View view) {
        record(event + view);
    }

    static void logChange(String event, Object change) {
        record(event + change);
    }
}
