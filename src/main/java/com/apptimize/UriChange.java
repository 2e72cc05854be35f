package com.apptimize;

import org.json.JSONObject;

/**
 * A change that sets the view property named by its key.
 */
class UriChange<T> extends ValueChange<T> {
    UriChange(JSONObject json) {
        super(json);
    }

    String getKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    T getValue() {
        throw new UnsupportedOperationException();
    }
}
