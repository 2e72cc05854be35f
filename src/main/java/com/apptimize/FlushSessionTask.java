/*
 * Flushes the scheduler's current session when run, but only while the context state reports
 * enabled; a null session is skipped.
 */
package com.apptimize;

class FlushSessionTask extends BaseTask {
    final SyncScheduler scheduler;
    final ApptimizeContext env;

    FlushSessionTask(SyncScheduler scheduler, ApptimizeContext env) {
        this.scheduler = scheduler;
        this.env = env;
    }

    @Override
    public void run() {
        if(!env.getState().isEnabled()) {
            return;
        }

        if(scheduler.session != null) {
            scheduler.session.flush();
        }
    }
}
