/*
 * Pairs a value class with a way to write one named value of that class as a fresh JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class SerializedType<S> {
    private final Class<S> type;

    SerializedType(Class<S> type) {
        this.type = type;
    }

    Class<S> getValueClass() {
        return type;
    }

    JSONObject toJson(String name, S value) throws JSONException {
        return new JSONObject().put("", name).put("", value);
    }
}
