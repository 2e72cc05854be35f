/*
 * Holds the two bounds immutably and converts them to and from JSON under two fixed keys.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A range [start, end) of user buckets.
 */
final class SampleRange {
    private static final String[] KEYS = {"", ""};

    private final int start;
    private final int end;

    SampleRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    static SampleRange fromJson(JSONObject json) {
        // optInt gives 0 for a missing or unparsable key, so JSON holding only an end of 10 reads
        // as the range [0, 10).
        return new SampleRange(json.optInt(KEYS[0]), json.optInt(KEYS[1]));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put(KEYS[0], start).put(KEYS[1], end);
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
