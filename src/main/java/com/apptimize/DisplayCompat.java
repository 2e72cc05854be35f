/*
 * Thin wrapper that has Display.getRealSize write the full display size into the given Point.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

class DisplayCompat {

    /**
     * The lint API-level check is silenced here, so callers must only use this on platform
     * versions that provide getRealSize.
     */
    @SuppressLint("NewApi")
    public static void getRealSize(Display display, Point out) {
        display.getRealSize(out);
    }

}
