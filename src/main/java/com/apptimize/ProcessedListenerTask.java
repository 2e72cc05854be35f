/*
 * Holds an experiments-processed listener and, when run, schedules an AddProcessedListenerTask
 * that is given this object.
 */
package com.apptimize;

/**
 * Add an experiments processed listener.
 */
final class ProcessedListenerTask extends BaseTask {
    final Apptimize.OnExperimentsProcessedListener listener;

    ProcessedListenerTask(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new AddProcessedListenerTask(this));
    }
}
