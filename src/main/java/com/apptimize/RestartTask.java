/*
 * Records whether setup should run again and, when run, schedules a RestartWorkerTask that
 * receives this object.
 */
package com.apptimize;

/**
 * Restart the Apptimize SDK.
 */
final class RestartTask extends BaseTask {
    final boolean setupAgain;

    RestartTask(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new RestartWorkerTask(this));
    }
}
