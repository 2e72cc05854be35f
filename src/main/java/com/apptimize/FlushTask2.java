package com.apptimize;

class FlushTask2
extends BaseTask {
    final ExperimentUiManager manager;

    FlushTask2(ExperimentUiManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.refreshAll();
    }
}
