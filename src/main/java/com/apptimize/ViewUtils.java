/*
 * Static helper whose isSupported check throws UnsupportedOperationException for every group.
 */
package com.apptimize;

import android.view.ViewGroup;

final class ViewUtils {
    static boolean isSupported(ViewGroup group) {
        throw new UnsupportedOperationException();
    }
}
