package com.apptimize;

import java.util.List;

/**
 * The visual-experiment node trees of the UI manager.
 */
class TargetGroup {
    void apply(List<SdkConstants> segments) {
        throw new UnsupportedOperationException();
    }

    Object getStyleVersion() {
        throw new UnsupportedOperationException();
    }

    void setStyles(List styles) {
        throw new UnsupportedOperationException();
    }
}
