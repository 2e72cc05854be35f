/*
 * Turns a Drawable into a DrawableState. Null gives an empty state. Otherwise the insets are read
 * from the drawable as given, and the type of its unwrapped inner drawable picks a bitmap,
 * solid-color or state-list state. Any other inner type raises DrawableException.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class DrawableStates {
    public static DrawableState createState(Drawable drawable) {
        try {
            if (drawable == null) {
                return new EmptyDrawableState();
            }
            DrawableInsets insets = DrawableInsets.fromDrawable(drawable);
            // Insets come from the drawable before unwrapping, while the state's kind and content
            // come from the inner drawable.
            Drawable unwrapped = DrawableInsets.unwrapInset(drawable);
            if (unwrapped instanceof BitmapDrawable) {
                return new BitmapDrawableState(insets, (BitmapDrawable) unwrapped);
            } else if (unwrapped instanceof ColorDrawable) {
                return new ColorDrawableState(insets, ((ColorDrawable) unwrapped).getColor());
            } else {
                if (unwrapped instanceof StateListDrawable) {
                    return new StateListDrawableState(insets, (StateListDrawable) unwrapped, new ArrayList());
                }
                throw new DrawableException(unwrapped);
            }
        } catch (Throwable thrown) {
            // Every failure, including the DrawableException above, leaves through rethrow, so
            // checked exceptions escape unchanged and undeclared.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
