package com.apptimize;

import org.json.JSONObject;

/**
 * One change of a visual-change segment.
 */
abstract class ValueChange<T> {
    final JSONObject json;

    ValueChange(JSONObject json) {
        this.json = json;
    }

    abstract T getValue();
}
