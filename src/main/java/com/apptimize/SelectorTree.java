package com.apptimize;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The visual changes selected for a view path. Only the empty tree is built until the change format is read.
 */
final class SelectorTree {
    private static final SelectorTree EMPTY = new SelectorTree(Collections.<ValueChange<?>>emptyList(),
            Collections.<AbstractJsonDescriptor>emptyList(), null);

    private final Collection<ValueChange<?>> changes;
    private final List<AbstractJsonDescriptor> listeners;
    private final Integer firstIndex;

    private SelectorTree(Collection<ValueChange<?>> changes, List<AbstractJsonDescriptor> listeners, Integer firstIndex) {
        this.changes = changes;
        this.listeners = listeners;
        this.firstIndex = firstIndex;
    }

    static SelectorTree empty() {
        return EMPTY;
    }

    SelectorTree narrow(AttributeMap path, ReadRequest values) {
        if (isEmpty()) {
            return EMPTY;
        }
        throw new UnsupportedOperationException();
    }

    boolean isEmpty() {
        return this == EMPTY;
    }

    Collection<ValueChange<?>> collectNodes() {
        return changes;
    }

    List<AbstractJsonDescriptor> getListeners() {
        return listeners;
    }

    Integer getFirstIndex() {
        return firstIndex;
    }
}
