package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

final class ColorDrawableState extends DrawableState {
    final DrawableInsets insets;
    final int color;

    ColorDrawableState(DrawableInsets insets, int color) {
        this.insets = insets;
        this.color = color;
    }

    @Override
    Drawable toDrawable() {
        return insets.applyTo(new ColorDrawable(color));
    }
}
