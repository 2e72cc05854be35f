package com.apptimize;

/**
 * Whether the current node is being recorded, and any forced on/off choice for the current variant.
 */
abstract class RecordingState extends StateStack<ABVariant, Boolean> {
    RecordingState() {
        super(ABVariant.class, false);
    }

    abstract boolean hasOverride();

    abstract Boolean getOverride();
}
