/*
 * Calls the tracker's dispatchBackground on whichever thread executes this task.
 */
package com.apptimize;

class QueueDrainTask extends BaseTask {
    final ActivityLifecycleTracker tracker;

    QueueDrainTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

  @Override
  public void run() {
    tracker.dispatchBackground();
  }
}
