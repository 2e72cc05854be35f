package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * One change of a visual-change segment, for the views that its path selects.
 */
abstract class ValueChange<T> {
    final JSONObject json;
    final List<AttributeMap> path;

    ValueChange(JSONObject json) {
        this(json, Collections.<AttributeMap>emptyList());
    }

    ValueChange(JSONObject json, List<AttributeMap> path) {
        this.json = json;
        this.path = path;
    }

    abstract T getValue();
}
