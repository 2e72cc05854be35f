package com.apptimize;

class ScheduleTask2
extends BaseTask {
    final ScreenCapture recorder;
    final UiScheduler scheduler;

    ScheduleTask2(ScreenCapture recorder, UiScheduler uiScheduler) {
        this.recorder = recorder;
        this.scheduler = uiScheduler;
    }

    @Override
    public void run() {
        this.scheduler.schedule(new CaptureStepTask(this));
    }
}
