/*
 * Returns whether the group clips its children; NewApi lint warnings for this call are suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ViewGroupUtils {

    @SuppressLint("NewApi")
    public static boolean canClipChildren(ViewGroup viewGroup) {
        return viewGroup.getClipChildren();
    }
}
