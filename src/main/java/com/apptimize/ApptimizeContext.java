/*
 * Per-setup bundle. Each context owns its own clock, a Schedulers built on that clock, and an
 * ErrorEvent, plus the reporter, refresh policy and flags given by the caller.
 */
package com.apptimize;

final class ApptimizeContext {
    static boolean flowFlag = false;

    private final ApptimizeClock clock = new ApptimizeClock();
    private final Schedulers schedulers = new Schedulers(clock);
    private final ErrorEvent events = new ErrorEvent();
    private final Reporter reporter;
    private final RefreshPolicy refreshPolicy;
    final boolean enabled;
    final boolean debugEnabled;

    ApptimizeContext(Reporter reporter, RefreshPolicy refreshPolicy, boolean enabled, boolean debugEnabled) {
        this.reporter = reporter;
        this.refreshPolicy = refreshPolicy;
        this.enabled = enabled;
        this.debugEnabled = debugEnabled;
    }

    ApptimizeClock getClock() {
        return clock;
    }

    Schedulers getSchedulers() {
        return schedulers;
    }

    ErrorEvent getEvents() {
        return events;
    }

    Reporter getReporter() {
        return reporter;
    }

    RefreshPolicy getRefreshPolicy() {
        return refreshPolicy;
    }

    /**
     * Not a field: reads the static Apptimize.environment at call time, so it can return null and
     * reflects the latest assignment.
     */
    ConfigCache getState() {
        return Apptimize.environment;
    }
}
