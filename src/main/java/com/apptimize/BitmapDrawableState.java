package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

final class BitmapDrawableState extends DrawableState {
    final DrawableInsets insets;
    final BitmapDrawable drawable;

    BitmapDrawableState(DrawableInsets insets, BitmapDrawable drawable) {
        this.insets = insets;
        this.drawable = drawable;
    }

    @Override
    Drawable toDrawable() {
        return insets.applyTo(drawable);
    }
}
