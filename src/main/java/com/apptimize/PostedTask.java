package com.apptimize;

final class PostedTask
implements Runnable {
    final BaseTask runnable;

    PostedTask(BaseTask baseTask) {
        this.runnable = baseTask;
    }

    @Override
    public void run() {
        TaskRunner.runOn(AppUtils.tag, this.runnable);
    }
}
