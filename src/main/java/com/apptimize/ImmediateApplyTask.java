/*
 * When run, calls refreshAll on the manager held by the owning ApplyConfigTask, and does nothing
 * else.
 */
package com.apptimize;

class ImmediateApplyTask extends BaseTask {
    final ApplyConfigTask owner;

    ImmediateApplyTask(ApplyConfigTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.manager.refreshAll();
    }
}
