/*
 * Immutable pair of refresh settings, a run-count filter and a run-count window, read through
 * plain getters.
 */
package com.apptimize;

final class RefreshPolicy {
    private final int runCountFilter;
    private final long runCountWindow;

    RefreshPolicy(int runCountFilter, long runCountWindow) {
        this.runCountFilter = runCountFilter;
        this.runCountWindow = runCountWindow;
    }

    int getRunCountFilter() {
        return runCountFilter;
    }

    long getRunCountWindow() {
        return runCountWindow;
    }
}
