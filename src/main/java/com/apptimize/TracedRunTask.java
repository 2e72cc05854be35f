/*
 * Runs the owner's runnable while marking the current thread as the scheduler's running thread.
 * When a TraceLogger is active, the run is bracketed by traceEnter and popEvent.
 */
package com.apptimize;

class TracedRunTask
extends BaseTask {
    final DelegatedRunTask owner;

    TracedRunTask(DelegatedRunTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this) {
            Thread previous = this.owner.scheduler.runningThread;
            this.owner.scheduler.runningThread = Thread.currentThread();
            try {
                if (TraceLogger.activeInstance != null) {
                    TraceLogger.activeInstance.traceEnter(this.owner.runnable);
                }
                this.owner.runnable.run();
            }
            finally {
                // activeInstance is read again here, so if it became null during the run, no
                // popEvent happens.
                if (TraceLogger.activeInstance != null) {
                    TraceLogger.activeInstance.popEvent();
                }
                // Restored in finally, so nested runs and runs that throw both put the previous
                // thread back.
                this.owner.scheduler.runningThread = previous;
            }
        }
    }
}
