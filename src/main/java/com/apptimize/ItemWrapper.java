/*
 * A config item that pairs one change segment with an ABTest. Both are fixed at construction and
 * exposed through getters.
 */
package com.apptimize;

class ItemWrapper extends ConfigItem {
    private final ChangeSegment item;
    private final ABTest test;

    ItemWrapper(ChangeSegment item, ABTest test) {
        this.item = item;
        this.test = test;
    }

    ChangeSegment getItem() {
        return item;
    }

    ABTest getTest() {
        return test;
    }
}
