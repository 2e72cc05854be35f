/*
 * Builds the JSON object form of an SdkPayload: its assignments serialized into an array, plus its
 * version and key, each under its key in SdkPayload.keys.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonPayload extends JSONObject {
    JsonPayload(SdkPayload payload) throws JSONException {
        JSONArray assignments = new JSONArray();
        // Segments keep the payload's iteration order in the array.
        for (ChangeSegment segment : payload.assignments) {
            assignments.put(segment.toJson());
        }
        put(SdkPayload.keys[0], assignments);
        put(SdkPayload.keys[2], payload.version);
        put(SdkPayload.keys[1], payload.key);
    }
}
