/*
 * Wraps one segment's JSON and expands it into value changes the first time they are asked for:
 * getChanges reads the change array, takes each change object's view path, makes one UriChange for
 * each remaining key and caches the list under the instance lock. listFromJson builds segments
 * from the object elements of an array, and flatten joins their changes in segment order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A segment of visual changes: a list of change objects, each holding the path of the view it selects and the
 * values of the view properties it sets, keyed by property name.
 */
final class ChangeSegment {
    private static final String TAG = ChangeSegment.class.getSimpleName();
    /**
     * Slot 0 names the change array inside a segment and slot 1 names the path entry inside each
     * change object.
     */
    private static final String[] KEYS = {"", ""};

    private final JSONObject json;
    private List<ValueChange> changes;

    private ChangeSegment(JSONObject json) {
        this.json = json;
    }

    static List<ChangeSegment> listFromJson(JSONArray array) throws JSONException {
        List<ChangeSegment> segments = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped rather than failing the whole list.
            if (array.opt(i) instanceof JSONObject) {
                segments.add(new ChangeSegment(array.getJSONObject(i)));
            }
        }
        return segments;
    }

    static List<ValueChange> flatten(List<ChangeSegment> segments) {
        List<ValueChange> changes = new ArrayList<>();
        for (ChangeSegment segment : segments) {
            changes.addAll(segment.getChanges());
        }
        return changes;
    }

    JSONObject toJson() {
        return json;
    }

    /**
     * Built once; every later call returns the same cached list.
     */
    synchronized List<ValueChange> getChanges() {
        if (changes == null) {
            changes = new ArrayList<>();
            JSONArray array = json.optJSONArray(KEYS[0]);
            // A missing change array gives an empty list, which is cached like any other.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject change = array.optJSONObject(i);
                if (change == null) {
                    continue;
                }
                try {
                    // An exception from the path or from a UriChange constructor is logged and
                    // ends work on that change object only; properties already added from it
                    // remain in the list, and the other change objects are still read.
                    List<AttributeMap> path = AttributeMap.listFromJson(change.getJSONArray(KEYS[1]));
                    for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Each key other than the path becomes its own change, all sharing one
                        // path list: a change object with a path and two property keys yields two
                        // UriChanges, in the object's key order.
                        if (!key.equals(KEYS[1])) {
                            changes.add(new UriChange<Object>(change, key, path));
                        }
                    }
                } catch (JSONException | IllegalArgumentException e) {
                    Logger.warn(TAG, String.valueOf(change), e);
                }
            }
        }
        return changes;
    }
}
