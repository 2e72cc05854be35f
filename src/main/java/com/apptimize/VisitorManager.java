/*
 * Thin front on an event logger: returns its target as the timer control and forwards
 * key-and-parameter value requests to invoke.
 */
package com.apptimize;

final class VisitorManager {
    private final EventLogger logger;

    VisitorManager(EventLogger logger) {
        this.logger = logger;
    }

    TimerControl getTimerControl() {
        return logger.getTarget();
    }

    long getValue(String key, Object[] params) {
        return logger.invoke(key, params);
    }
}
