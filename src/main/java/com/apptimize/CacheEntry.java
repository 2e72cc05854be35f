/*
 * An entry that holds either a view tree result or a list of attribute maps: each factory sets one
 * field and leaves the other null, and the getters return the fields unchanged.
 */
package com.apptimize;

import java.util.List;

final class CacheEntry {
    private final ViewTreeRoot result;
    private final List<AttributeMap> attributes;

    private CacheEntry(ViewTreeRoot result, List<AttributeMap> attributes) {
        this.result = result;
        this.attributes = attributes;
    }

    static CacheEntry forResult(ViewTreeRoot result) {
        return new CacheEntry(result, null);
    }

    static CacheEntry forList(List<AttributeMap> attributes) {
        return new CacheEntry(null, attributes);
    }

    ViewTreeRoot getResult() {
        return result;
    }

    List<AttributeMap> getAttributes() {
        return attributes;
    }
}
