/*
 * Task that calls refreshAll on the given ExperimentUiManager when run.
 */
package com.apptimize;

class RefreshAllTask
extends BaseTask {
    final ExperimentUiManager manager;

    RefreshAllTask(ExperimentUiManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.refreshAll();
    }
}
