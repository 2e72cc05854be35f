/*
 * Callbacks for a dialog being shown, with its view, or being cancelled.
 */
package com.apptimize;

import android.view.View;

interface DialogListener {
    void onDialogShown(DialogEvent event, View view);

    void onDialogCancelled(DialogEvent event);
}
