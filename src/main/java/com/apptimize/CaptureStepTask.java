package com.apptimize;

class CaptureStepTask extends BaseTask {
    final ScheduleTask2 owner;

    CaptureStepTask(ScheduleTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
