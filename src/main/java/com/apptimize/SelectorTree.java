/*
 * Builds its entries from each segment's changes, each with its full selector path. narrow keeps
 * the entries whose first selector matches the given view and drops that selector, so walking down
 * the view tree consumes one path step per level. Entries whose path is empty have reached their
 * view; they are split into plain changes and AbstractJsonDescriptor listeners.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The visual changes selected for a view path: those whose path ends at the view and those that go on to its
 * descendants, with the index of the segment each came from.
 */
final class SelectorTree {
    private static final SelectorTree EMPTY = new SelectorTree(Collections.<Entry>emptyList());

    private final List<Entry> entries;

    private SelectorTree(List<Entry> entries) {
        this.entries = entries;
    }

    static SelectorTree empty() {
        return EMPTY;
    }

    static SelectorTree of(List<ChangeSegment> segments) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < segments.size(); i++) {
            for (ValueChange<?> change : segments.get(i).getChanges()) {
                entries.add(new Entry(i, change, change.path));
            }
        }
        return entries.isEmpty() ? EMPTY : new SelectorTree(entries);
    }

    SelectorTree narrow(AttributeMap path, ViewPropertyReader values) {
        List<Entry> selected = new ArrayList<>();
        for (Entry entry : entries) {
            // A non-negative countMatches counts as a match. Example: path [A, B] narrowed at a
            // view matching A becomes [B], and at a child matching B becomes empty; entries that
            // are already empty are dropped here.
            if (!entry.path.isEmpty() && entry.path.get(0).countMatches(path, values) >= 0) {
                // subList is a view over the original path, so those path lists must not be
                // resized while trees built from them are still in use.
                selected.add(new Entry(entry.segment, entry.change, entry.path.subList(1, entry.path.size())));
            }
        }
        return selected.isEmpty() ? EMPTY : new SelectorTree(selected);
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    Collection<ValueChange<?>> collectNodes() {
        List<ValueChange<?>> changes = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.path.isEmpty() && !(entry.change instanceof AbstractJsonDescriptor)) {
                changes.add(entry.change);
            }
        }
        return changes;
    }

    List<AbstractJsonDescriptor> getListeners() {
        List<AbstractJsonDescriptor> listeners = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.path.isEmpty() && entry.change instanceof AbstractJsonDescriptor) {
                listeners.add((AbstractJsonDescriptor) entry.change);
            }
        }
        return listeners;
    }

    Integer getFirstIndex() {
        // of adds entries in segment order, and narrow filters without reordering, so this is the
        // lowest segment index still present.
        return entries.isEmpty() ? null : entries.get(0).segment;
    }

    private static final class Entry {
        final int segment;
        final ValueChange<?> change;
        final List<AttributeMap> path;

        Entry(int segment, ValueChange<?> change, List<AttributeMap> path) {
            this.segment = segment;
            this.change = change;
            this.path = path;
        }
    }
}
