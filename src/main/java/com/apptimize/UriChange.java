package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * A change that sets the view property named by its key; an image property's value is the URI of the image.
 */
class UriChange<T> extends ValueChange<T> {
    private final String key;

    UriChange(JSONObject json, String key, List<AttributeMap> path) {
        super(json, path);
        this.key = key;
    }

    String getKey() {
        return key;
    }

    @SuppressWarnings("unchecked")
    @Override
    T getValue() {
        return (T) json.opt(key);
    }
}
