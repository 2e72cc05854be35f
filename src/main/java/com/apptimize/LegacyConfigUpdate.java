/*
 * Wraps a type-3 action descriptor. parse keeps the raw JSON and reads the segment list from the
 * array under KEYS[0]. toJson hands back that same JSON object. segments is static and
 * package-visible, so it can be used without an instance.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config in the older format (action descriptor type 3): visual-change segments only. A {@link ConfigUpdate}
 * (type 4) carries them the same way, beside its experiments.
 */
class LegacyConfigUpdate extends ActionDescriptor {
    private static final String[] KEYS = {""};

    private final JSONObject json;
    private final List<ChangeSegment> segments;

    LegacyConfigUpdate(JSONObject json, List<ChangeSegment> segments) {
        this.json = json;
        this.segments = segments;
    }

    static LegacyConfigUpdate parse(JSONObject json, ApptimizeContext context) throws JSONException, ApiException {
        return new LegacyConfigUpdate(json, segments(json));
    }

    static List<ChangeSegment> segments(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray(KEYS[0]);
        // A missing or non-array value yields an empty, immutable list rather than null, so
        // callers can iterate without a null check.
        return array == null ? Collections.<ChangeSegment>emptyList() : ChangeSegment.listFromJson(array);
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
    public List<ChangeSegment> getSegments() {
        return segments;
    }

    @Override
    protected JSONObject toJson() {
        // Returns the stored object itself, not a copy, so any change made through it is visible
        // to this descriptor too.
        return json;
    }
}
