/*
 * Sets the shared ready flag before calling onReady, so anything onReady triggers already sees the
 * SDK as ready.
 */
package com.apptimize;

/**
 * Mark the SDK as ready.
 */
class MarkReadyTask extends BaseTask {
    final ReadyTaskGroup readyGroup;

    MarkReadyTask(ReadyTaskGroup readyGroup) {
        this.readyGroup = readyGroup;
    }

    @Override
    public void run() {
        Apptimize.ready.set(true);
        Apptimize.onReady();
    }
}
