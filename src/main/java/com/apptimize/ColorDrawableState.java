package com.apptimize;

final class ColorDrawableState extends DrawableState {
    final DrawableInsets insets;
    final int color;

    ColorDrawableState(DrawableInsets insets, int color) {
        this.insets = insets;
        this.color = color;
    }
}
