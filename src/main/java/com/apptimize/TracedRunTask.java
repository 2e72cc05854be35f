package com.apptimize;

class TracedRunTask
extends BaseTask {
    final DelegatedRunTask outer;

    TracedRunTask(DelegatedRunTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (this) {
            Thread previous = this.outer.scheduler.runningThread;
            this.outer.scheduler.runningThread = Thread.currentThread();
            try {
                if (TraceLogger.activeInstance != null) {
                    TraceLogger.activeInstance.traceEnter(this.outer.runnable);
                }
                this.outer.runnable.run();
            }
            finally {
                if (TraceLogger.activeInstance != null) {
                    TraceLogger.activeInstance.popEvent();
                }
                this.outer.scheduler.runningThread = previous;
            }
        }
    }
}
