/*
 * A drawable state that wraps a solid color in a new ColorDrawable and passes it with the insets
 * to DrawableState.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;

final class ColorDrawableState extends DrawableState {
    ColorDrawableState(DrawableInsets insets, int color) {
        super(insets, new ColorDrawable(color));
    }
}
