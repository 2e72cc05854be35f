package com.apptimize;

import android.app.Activity;

class CaptureStepTask extends BaseTask {
    final ScheduleTask2 owner;

    CaptureStepTask(ScheduleTask2 owner) {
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
