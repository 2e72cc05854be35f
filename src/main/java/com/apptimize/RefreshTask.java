/*
 * Holds a config and, when run, schedules a RefreshWorkerTask that receives this object and so its
 * config.
 */
package com.apptimize;

/**
 * Apply experiment changes to user bucketing.
 */
final class RefreshTask extends BaseTask {

    final ApptimizeConfig config;

    RefreshTask(ApptimizeConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new RefreshWorkerTask(this));
    }
}
