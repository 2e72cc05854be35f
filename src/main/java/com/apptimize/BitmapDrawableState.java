/*
 * A drawable state that hands its bitmap drawable and insets straight to DrawableState.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

final class BitmapDrawableState extends DrawableState {
    BitmapDrawableState(DrawableInsets insets, BitmapDrawable drawable) {
        super(insets, drawable);
    }
}
