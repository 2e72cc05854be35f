/*
 * A task holding an experiments-processed listener. When run, it schedules a RemoveListenerTask
 * built from itself.
 */
package com.apptimize;

final class ListenerTaskGroup extends BaseTask {
    final Apptimize.OnExperimentsProcessedListener listener;

    ListenerTaskGroup(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new RemoveListenerTask(this));
    }
}
