/*
 * An immutable list of sample ranges that round-trips through a JSON array of range objects.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FilterSet {
    private final List<SampleRange> ranges;

    FilterSet(List<SampleRange> ranges) {
        // Wraps the given list as a read-only view, so later changes the caller makes to that list
        // stay visible here.
        this.ranges = Collections.unmodifiableList(ranges);
    }

    static FilterSet empty() {
        return new FilterSet(new ArrayList<SampleRange>());
    }

    static FilterSet fromJson(JSONArray json) {
        List<SampleRange> ranges = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            // Elements that are not JSON objects are skipped, so an array of one object, a number
            // and a null gives one range. An empty array gives an empty set.
            JSONObject range = json.optJSONObject(i);
            if (range != null) {
                ranges.add(SampleRange.fromJson(range));
            }
        }
        return new FilterSet(ranges);
    }

    JSONArray toJson() throws JSONException {
        JSONArray json = new JSONArray();
        for (SampleRange range : ranges) {
            json.put(range.toJson());
        }
        return json;
    }

    List<SampleRange> getRanges() {
        return ranges;
    }
}
