/*
 * Holds a read-only map from attribute names to values, either built from a JSON object or copied
 * from a Java map, and tests it as a filter against another map. countMatches walks this map's
 * keys, looks each one up in the other map or else through the ValueProvider, and gives -1 at the
 * first mismatch. listFromJson and listToJson convert whole JSON arrays element by element, using
 * the JSON constructor and toJson.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeMap implements Serializable {

    private final Map<String, Object> attributes;

    public AttributeMap(final JSONObject json) throws JSONException {
        Map<String, Object> attributes = new HashMap<>();
        for (Iterator<String> i = json.keys(); i.hasNext(); ) {
            String key = i.next();
            if (key != null) {
                // Null keys are skipped. Each value goes through JsonValues.fromJsonValue, and
                // MapUtils.checkValues checks the whole map before it is wrapped read-only.
                attributes.put(key, JsonValues.fromJsonValue(json.get(key)));
            }
        }
        MapUtils.checkValues(attributes);
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    public AttributeMap(Map<String, Object> attributes) {
        // The argument is copied into a new HashMap before it is wrapped, so later changes to the
        // caller's map do not reach this instance.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
    }

    public JSONObject toJson() {
        return new JSONObject(attributes);
    }

    /**
     * Returns the number of keys in this map when all of them match, or -1 otherwise. Example:
     * this = {a:1, b:2}, other = {a:1}, and the provider gives b→2: the result is 2. If the
     * provider gives b→3, the result is -1. An empty map gives 0.
     */
    public int countMatches(AttributeMap other, ValueProvider valueProvider) {
        int match = 0;
        for (String attribute : attributes.keySet()) {
            Object otherValue;
            // containsKey is used instead of a null test, so a key that other maps to null is
            // compared as null and the provider is not asked.
            if (other.attributes.containsKey(attribute)) {
                otherValue = other.attributes.get(attribute);
            } else {
                //If the value isn't defined locally, see if we have a value for the attribute through the callback
                otherValue = valueProvider.valueFor(attribute);
            }
            //if the local and callback values don't match
            if (!ObjectComparator.deepEquals(attributes.get(attribute), otherValue)) {
                return -1; //attribute filter desired and actual values do not match
            }
            match += 1;
        }
        return match;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof AttributeMap)) {
            return false;
        }
        return attributes.equals(((AttributeMap)obj).attributes);
    }

    public static List<AttributeMap> listFromJson(JSONArray jsonAttributeMaps) throws JSONException {
        List<AttributeMap> attributeMaps = new ArrayList<>();

        for (int i = 0; i < jsonAttributeMaps.length(); ++i) {
            JSONObject jsonAttributeMap = jsonAttributeMaps.getJSONObject(i);
            attributeMaps.add(new AttributeMap(jsonAttributeMap));
        }

        return attributeMaps;
    }

    public static JSONArray listToJson(List<AttributeMap> attributeMaps) {
        JSONArray jsonAttributeMaps = new JSONArray();

        for (AttributeMap attributeMap : attributeMaps) {
            jsonAttributeMaps.put(attributeMap.toJson());
        }

        return jsonAttributeMaps;
    }
}
