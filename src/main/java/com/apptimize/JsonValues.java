/*
 * Converts org.json trees into plain Java collections, recursing through nested values. Objects
 * become HashMaps, arrays become ArrayLists, JSONObject.NULL becomes null, and any other value
 * passes through unchanged.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonValues {
    static Map<Object, Object> toMap(JSONObject json) throws JSONException {
        Map<Object, Object> map = new HashMap<>();
        for (Iterator<String> i = json.keys(); i.hasNext(); ) {
            String key = i.next();
            map.put(key, fromJsonValue(json.get(key)));
        }
        return map;
    }

    static Object fromJsonValue(Object value) throws JSONException {
        // Compared by identity because NULL is a shared sentinel. For example, {"a":null} maps key
        // a to a Java null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans come back as the same objects.
        return value;
    }
}
