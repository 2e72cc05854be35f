package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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

    // The values that a variant or an instant update sets: the objects of the array (none if it is absent).
    static List<ConfigItem> listFromJson(JSONArray values) throws JSONException {
        List<ConfigItem> items = new ArrayList<>();
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONObject json = values.optJSONObject(i);
            if (json != null) {
                items.add(new DescribedEntry(json.optString(KEYS[0]), json.optString(KEYS[1]),
                        JsonValues.fromJsonValue(json.opt(KEYS[2])), json.optBoolean(KEYS[3]),
                        json.optString(KEYS[4])));
            }
        }
        return items;
    }

    String getDescription() {
        return description;
    }
}
