package com.apptimize;

class StateManager {
    private ExperimentSnapshot snapshot;

    synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    synchronized void saveSnapshot(ExperimentSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
