/*
 * Holds a read-only list of variants that grows only by copying. create starts a one-element list,
 * and combine returns a new entry with the variant appended.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class EventIndexEntry {
    final List<ABVariant> variants;

    private EventIndexEntry(List<ABVariant> variants) {
        this.variants = Collections.unmodifiableList(variants);
    }

    static EventIndexEntry create(ABVariant variant) {
        return new EventIndexEntry(Collections.singletonList(variant));
    }

    /**
     * Copies the existing list first, so the earlier entry keeps its variants. For example,
     * combining v2 into an entry holding [v1] gives a new entry [v1, v2] and leaves the old one as
     * [v1].
     */
    static EventIndexEntry combine(ABVariant variant, EventIndexEntry existing) {
        List<ABVariant> variants = new ArrayList<>(existing.variants);
        variants.add(variant);
        return new EventIndexEntry(variants);
    }
}
