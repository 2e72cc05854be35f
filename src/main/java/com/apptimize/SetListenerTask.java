/*
 * Queues a ListenerAssignTask at the back of the task queue, so the listener change is applied in
 * order behind tasks already scheduled.
 */
package com.apptimize;

final class SetListenerTask extends BaseTask {
    final Apptimize.OnExperimentRunListener listener;

    SetListenerTask(Apptimize.OnExperimentRunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new ListenerAssignTask(this));
    }
}
