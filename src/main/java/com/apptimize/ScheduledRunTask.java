/*
 * Task that, when run, hands its stored runnable to the UiScheduler's execute method.
 */
package com.apptimize;

class ScheduledRunTask
extends BaseTask {
    final UiScheduler scheduler;
    final BaseTask runnable;

    ScheduledRunTask(UiScheduler scheduler, BaseTask runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.scheduler.execute(this.runnable);
    }
}
