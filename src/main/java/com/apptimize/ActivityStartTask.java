/*
 * Runnable task that passes its stored recorder and activity to ScreenCapture.captureActivity when
 * run, so an executor can perform the capture later.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartTask
extends BaseTask {
    final ScreenCapture recorder;
    final Activity activity;

    ActivityStartTask(ScreenCapture recorder, Activity activity) {
        this.recorder = recorder;
        this.activity = activity;
    }

    @Override
    public void run() {
        ScreenCapture.captureActivity(this.recorder, this.activity);
    }
}
