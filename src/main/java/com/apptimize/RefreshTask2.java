package com.apptimize;

class RefreshTask2 extends BaseTask {
    final StateHandler owner;

    RefreshTask2(StateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        StateHandler.checkReporterThread(owner);
        StateHandler.refreshControllerStore(owner);
    }
}
