/*
 * Wraps a dialog object for listeners; the marker argument is not stored.
 */
package com.apptimize;

class DialogEvent {
    final Object dialog;

    DialogEvent(Object dialog, MarkerInterface marker) {
        this.dialog = dialog;
    }
}
