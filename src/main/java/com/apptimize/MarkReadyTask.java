package com.apptimize;

/**
 * Mark the SDK as ready.
 */
class MarkReadyTask extends BaseTask {
    final ReadyTaskGroup readyGroup;

    MarkReadyTask(ReadyTaskGroup clonedGroup) {
        super();
        this.readyGroup = clonedGroup;
    }

    @Override
    public void run() {
        Apptimize.ready.set(true);
        Apptimize.onReady();
    }
}
