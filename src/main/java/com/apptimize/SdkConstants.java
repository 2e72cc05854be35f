package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A segment of visual changes.
 */
final class SdkConstants {
    private final JSONObject json;

    private SdkConstants(JSONObject json) {
        this.json = json;
    }

    static List<SdkConstants> listFromJson(JSONArray array) throws JSONException {
        List<SdkConstants> segments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            segments.add(new SdkConstants(array.getJSONObject(i)));
        }
        return segments;
    }

    static List<ValueChange> flatten(List<SdkConstants> segments) {
        List<ValueChange> changes = new ArrayList<>();
        for (SdkConstants segment : segments) {
            changes.addAll(segment.getChanges());
        }
        return changes;
    }

    JSONObject toJson() {
        return json;
    }

    List<ValueChange> getChanges() {
        throw new UnsupportedOperationException();
    }
}
