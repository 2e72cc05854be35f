/*
 * Task that keeps the ActivityWaitTask passed to it as its owner.
 */
package com.apptimize;

class ActivityCheckTask extends BaseTask {
    final ActivityWaitTask owner;

    ActivityCheckTask(ActivityWaitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
