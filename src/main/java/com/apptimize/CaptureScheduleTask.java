/*
 * A task that, when run, schedules a CaptureStepTask on the UI scheduler; the step later reads
 * both the scheduler and the recorder from this task.
 */
package com.apptimize;

class CaptureScheduleTask
extends BaseTask {
    final ScreenCapture recorder;
    final UiScheduler scheduler;

    CaptureScheduleTask(ScreenCapture recorder, UiScheduler uiScheduler) {
        this.recorder = recorder;
        this.scheduler = uiScheduler;
    }

    @Override
    public void run() {
        this.scheduler.schedule(new CaptureStepTask(this));
    }
}
