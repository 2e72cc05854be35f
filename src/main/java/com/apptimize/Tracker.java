/*
 * Lazily creates one process-wide HandlerThread, started as it is built, and hands out its Looper
 * so callers can post work to that thread.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

final class Tracker {
    private static Tracker instance;

    private final HandlerThread thread = new HandlerThread(Tracker.class.getSimpleName());

    private Tracker() {
        thread.start();
    }

    /**
     * Synchronized, so concurrent first calls still build one instance and start one thread.
     */
    static synchronized Tracker instance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    Looper getLooper() {
        return thread.getLooper();
    }
}
