/*
 * Forwards dialog events to its ExperimentUiManager. A shown dialog sends feedback with the event
 * and the view, and a cancelled dialog sends a cancel with the event.
 */
package com.apptimize;

import android.view.View;

class ExperimentUiListener implements DialogListener {

    final ExperimentUiManager owner;

    private ExperimentUiListener(ExperimentUiManager owner) {
        this.owner = owner;
    }

    @Override
    public void onDialogShown(DialogEvent event, View view) {
        owner.sendDialogFeedback(event, view);
    }

    @Override
    public void onDialogCancelled(DialogEvent event) {
        owner.sendDialogCancel(event);
    }
}
