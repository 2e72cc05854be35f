/*
 * Relays a start notification to the owning manager by calling startManager with false.
 */
package com.apptimize;

class UiCallback implements StartListener {
    final ExperimentUiManager owner;

    UiCallback(ExperimentUiManager manager) {
        owner = manager;
    }

    @Override
    public void onStart() {
        owner.startManager(false);
    }
}
