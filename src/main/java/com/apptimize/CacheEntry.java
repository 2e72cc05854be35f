package com.apptimize;

import java.util.List;

final class CacheEntry {
    private final Result result;
    private final List<AttributeMap> attributes;

    private CacheEntry(Result result, List<AttributeMap> attributes) {
        this.result = result;
        this.attributes = attributes;
    }

    static CacheEntry forResult(Result result) {
        return new CacheEntry(result, null);
    }

    static CacheEntry forList(List<AttributeMap> attributes) {
        return new CacheEntry(null, attributes);
    }

    Result getResult() {
        return result;
    }

    List<AttributeMap> getAttributes() {
        return attributes;
    }
}
