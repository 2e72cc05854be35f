package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config in the older format (action descriptor type 3), which carries visual-change segments.
 */
final class LegacyConfigUpdate extends ActionDescriptor {
    private static final String[] KEYS = {""};

    private final JSONObject json;
    private final List<SdkConstants> segments;

    private LegacyConfigUpdate(JSONObject json) throws JSONException {
        this.json = json;
        JSONArray array = json.optJSONArray(KEYS[0]);
        segments = array == null ? Collections.<SdkConstants>emptyList() : SdkConstants.listFromJson(array);
    }

    static LegacyConfigUpdate parse(JSONObject json, ApptimizeContext context) throws JSONException {
        return new LegacyConfigUpdate(json);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public List<String> getKeys() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SdkConstants> getSegments() {
        return segments;
    }

    @Override
    protected JSONObject toJson() {
        return json;
    }
}
