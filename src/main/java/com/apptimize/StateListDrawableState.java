package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

final class StateListDrawableState extends DrawableState {
    final DrawableInsets insets;
    final StateListDrawable drawable;
    final ArrayList states;

    StateListDrawableState(DrawableInsets insets, StateListDrawable drawable, ArrayList states) {
        this.insets = insets;
        this.drawable = drawable;
        this.states = states;
    }

    @Override
    Drawable toDrawable() {
        return insets.applyTo(drawable);
    }
}
