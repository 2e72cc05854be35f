package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A variable's value, with the description the dashboard gave it.
 */
class DescribedEntry extends FlaggedValue {
    private static final String[] KEYS = {"", "", "", "", ""};

    private final String description;

    DescribedEntry(String key, String type, Object value, boolean unusable, String description) {
        super(key, type, value, unusable);
        this.description = description;
    }

    static DescribedEntry fromJson(JSONObject json) throws JSONException {
        return new DescribedEntry(json.optString(KEYS[0]), json.optString(KEYS[1]),
                ValueComparator.fromJsonValue(json.opt(KEYS[2])), json.optBoolean(KEYS[3]), json.optString(KEYS[4]));
    }

    String getDescription() {
        return description;
    }
}
