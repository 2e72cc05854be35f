/*
 * Runnable wrapper that, when run, hands its BaseTask to TaskRunner.runOn under AppUtils.tag.
 */
package com.apptimize;

final class PostedTask
implements Runnable {
    final BaseTask task;

    PostedTask(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TaskRunner.runOn(AppUtils.tag, this.task);
    }
}
