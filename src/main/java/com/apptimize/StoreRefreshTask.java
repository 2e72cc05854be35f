/*
 * On the task queue, calls the reporter's thread check first and then reloads the controller's
 * store if a controller exists.
 */
package com.apptimize;

class StoreRefreshTask extends BaseTask {
    final StateHandler owner;

    StoreRefreshTask(StateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StateHandler.checkReporterThread(owner);
        StateHandler.refreshControllerStore(owner);
    }
}
