/*
 * A JSON object node type, with a helper that wraps a list of nodes into one JSON array.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class EventNode extends JSONObject {
    static JSONArray toJson(List<EventNode> nodes) {
        return new JSONArray(nodes);
    }
}
