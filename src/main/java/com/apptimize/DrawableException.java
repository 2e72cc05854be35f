/*
 * A ConfigException whose message is the drawable's string form, or the text null when there is
 * none.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

class DrawableException extends ConfigException {
    DrawableException(Drawable drawable) {
        super(String.valueOf(drawable));
    }
}
