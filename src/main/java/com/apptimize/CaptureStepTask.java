/*
 * Reads the scheduler's current activity and, when there is one, runs an ActivityStartTask for it
 * with the recorder directly on the current thread; with no activity it does nothing.
 */
package com.apptimize;

import android.app.Activity;

class CaptureStepTask extends BaseTask {
    final CaptureScheduleTask owner;

    CaptureStepTask(CaptureScheduleTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Activity activity = owner.scheduler.getActivity();
        if (activity != null) {
            new ActivityStartTask(owner.recorder, activity).run();
        }
    }
}
