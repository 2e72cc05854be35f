/*
 * A drawable state with no drawable, so its toDrawable yields null.
 */
package com.apptimize;

final class EmptyDrawableState extends DrawableState {
    EmptyDrawableState() {
        super(null, null);
    }
}
