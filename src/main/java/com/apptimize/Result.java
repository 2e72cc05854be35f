package com.apptimize;

/**
 * The root node of an activity's or fragment's view tree, as the UI manager caches it.
 */
class Result {
    Object matches() {
        throw new UnsupportedOperationException();
    }

    void applyStyles(TargetGroup group) {
        throw new UnsupportedOperationException();
    }
}
