package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A view's drawable as a property value: what it takes to set the same drawable again.
 */
public abstract class DrawableState {
    abstract Drawable toDrawable();
}
