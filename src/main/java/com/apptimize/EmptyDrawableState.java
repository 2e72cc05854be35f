package com.apptimize;

import android.graphics.drawable.Drawable;

final class EmptyDrawableState extends DrawableState {
    @Override
    Drawable toDrawable() {
        return null;
    }
}
