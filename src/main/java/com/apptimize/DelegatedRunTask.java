/*
 * Task that, when run, posts a TracedRunTask wrapping itself through TaskRunner.runOn under
 * UiScheduler.TAG. That wrapper then runs the stored runnable.
 */
package com.apptimize;

class DelegatedRunTask
extends BaseTask {
    final UiScheduler scheduler;
    final BaseTask runnable;

    DelegatedRunTask(UiScheduler uiScheduler, BaseTask runnable) {
        this.scheduler = uiScheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskRunner.runOn(UiScheduler.TAG, new TracedRunTask(this));
    }
}
