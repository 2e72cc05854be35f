package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * The selector tree that the UI manager's node trees narrow, built from the segments in effect, and the styles
 * applied with it.
 */
class TargetGroup {
    volatile SelectorTree tree = SelectorTree.empty();
    private Object styleVersion;
    private List styles = new ArrayList();

    void apply(List<ChangeSegment> segments) {
        tree = SelectorTree.of(segments);
    }

    Object getStyleVersion() {
        return styleVersion;
    }

    void setStyles(List styles) {
        this.styles = styles;
    }
}
