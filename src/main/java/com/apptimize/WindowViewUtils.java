/*
 * Static window and view helpers, plus the testActive flag that ViewTreeCache reads when choosing
 * its map and listing values.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

final class WindowViewUtils {
    static boolean testActive = false;

    static Point getOffset(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window location minus the view's own left and top within its parent; for example, window
        // x 110 with left 10 gives an x offset of 100.
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static Object describeState(View view) throws JSONException {
        return new JSONArray(view.getDrawableState());
    }

    static View getDialogView(Object dialog) {
        // The argument must be a Dialog, or the cast throws ClassCastException.
        return ((Dialog) dialog).getWindow().getDecorView();
    }

    static View forActivity(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
