/*
 * Calls the tracker's notifyForeground on whichever thread executes this task.
 */
package com.apptimize;

class SyncTask extends BaseTask {
    final ActivityStateTracker tracker;

    SyncTask(ActivityStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyForeground();
    }
}
