package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;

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
