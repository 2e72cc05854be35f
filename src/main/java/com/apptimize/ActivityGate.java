/*
 * Keeps the ExperimentUiManager it was given and has no other state or behavior.
 */
package com.apptimize;

class ActivityGate {
    final ExperimentUiManager owner;

    ActivityGate(ExperimentUiManager owner) {
        this.owner = owner;
    }
}
