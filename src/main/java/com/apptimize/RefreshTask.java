package com.apptimize;

/**
 * Apply experiment changes to user bucketing.
 */
final class RefreshTask extends BaseTask {

    RefreshTask() {
        super();
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new RefreshWorkerTask(this));
    }
}
