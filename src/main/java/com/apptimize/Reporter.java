package com.apptimize;

import android.os.Message;

class Reporter {
    static boolean flag = false;

    private final boolean passive;

    Reporter(boolean passive) {
        this.passive = passive;
    }

    boolean isPassive() {
        return passive;
    }

    boolean isReady() {
        throw new UnsupportedOperationException();
    }

    void dispatch(Message message) {
        throw new UnsupportedOperationException();
    }

    void dispatchMetric(Message message) {
        throw new UnsupportedOperationException();
    }

    VisitorManager getVisitorManager(String visitorId) {
        throw new UnsupportedOperationException();
    }

    boolean filtersNestedCalls() {
        throw new UnsupportedOperationException();
    }

    void logEvent(String recordName, String eventName, long elapsed, Object[] args) {
        throw new UnsupportedOperationException();
    }

    void logEventOnce(String recordName, String eventName, long elapsed, Object[] args) {
        throw new UnsupportedOperationException();
    }

    void recordValue(String recordName, long value) {
        throw new UnsupportedOperationException();
    }

    void flush() {
        throw new UnsupportedOperationException();
    }

    void checkThread() {
        throw new UnsupportedOperationException();
    }

    void stop() {
        throw new UnsupportedOperationException();
    }

    void report(String tag, String message, String detail) {
        Logger.error(tag, message + detail);
    }
}
