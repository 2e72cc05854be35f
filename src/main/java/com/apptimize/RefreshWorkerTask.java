/*
 * Task that applies the refresh policy on the config held by its owning RefreshTask.
 */
package com.apptimize;

final class RefreshWorkerTask extends BaseTask {
    final RefreshTask owner;

    RefreshWorkerTask(RefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.config.applyRefreshPolicy();
    }
}
