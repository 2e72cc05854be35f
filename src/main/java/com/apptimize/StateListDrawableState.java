/*
 * A DrawableState for a StateListDrawable; the states list is accepted but not stored.
 */
package com.apptimize;

import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

final class StateListDrawableState extends DrawableState {
    StateListDrawableState(DrawableInsets insets, StateListDrawable drawable, ArrayList states) {
        super(insets, drawable);
    }
}
