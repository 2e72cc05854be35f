/*
 * Task that, when run, builds an ActivityCheckTask around itself and posts it through
 * TaskRunner.runOn under UiScheduler.TAG. The posted check can then read the scheduler and
 * expected activity held here.
 */
package com.apptimize;

import android.app.Activity;

class ActivityWaitTask
extends BaseTask {
    final Activity expectedActivity;
    final UiScheduler scheduler;

    ActivityWaitTask(UiScheduler uiScheduler, Activity activity) {
        this.scheduler = uiScheduler;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        TaskRunner.runOn(UiScheduler.TAG, new ActivityCheckTask(this));
    }
}
