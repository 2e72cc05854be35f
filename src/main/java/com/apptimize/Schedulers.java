/*
 * Builds DebouncedScheduler instances for tasks, all sharing this object's clock; separately, one
 * static field keeps a single-threaded scheduled executor for the whole process.
 */
package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class Schedulers {
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private final ApptimizeClock clock;

    Schedulers(ApptimizeClock clock) {
        this.clock = clock;
    }

    DebouncedScheduler create(BaseTask task) {
        return new DebouncedScheduler(clock, task);
    }
}
