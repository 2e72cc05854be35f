package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A view's drawable as a property value: what it takes to set the same drawable again.
 */
public abstract class DrawableState {
    private final DrawableInsets insets;
    private final Drawable drawable;

    DrawableState(DrawableInsets insets, Drawable drawable) {
        this.insets = insets;
        this.drawable = drawable;
    }

    Drawable toDrawable() {
        return drawable == null ? null : insets.applyTo(drawable);
    }
}
