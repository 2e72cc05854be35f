/*
 * Reads and writes a settings object in which every field may be absent. fromJson turns each
 * missing, null or wrongly shaped list or map into a null field, and toJson leaves null fields
 * out, so a round trip keeps only the keys that were present and valid. Four fields are longs,
 * four are string lists and one is a string map, each stored in its own slot of KEYS. DEFAULT has
 * every field null except an empty map, so its toJson writes one key holding an empty object.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings block of a config; fields left null are not set.
 */
class Config {
    /**
     * Slots 0 to 3 name the long fields, 4 to 7 the list fields and 8 the attribute map, in
     * constructor order; fromJson and toJson must use the same slot for each field.
     */
    private static final String[] KEYS = {"", "", "", "", "", "", "", "", ""};

    static final Config DEFAULT = new Config(null, null, null, null, null, null, null, null,
            Collections.<String, String>emptyMap());

    final Long sampleRate;
    final Long pollIntervalMs;
    final Long batchSize;
    final Long maxRetries;
    final List<String> tags;
    final List<String> exclusions;
    final List<String> filters;
    final List<String> names;
    /**
     * Null when the key is absent, and an empty map when the key holds an empty object.
     */
    final Map<String, String> attributeMap;

    Config(Long sampleRate, Long pollIntervalMs, Long batchSize, Long maxRetries, List<String> tags,
           List<String> exclusions, List<String> filters, List<String> names, Map<String, String> attributeMap) {
        this.sampleRate = sampleRate;
        this.pollIntervalMs = pollIntervalMs;
        this.batchSize = batchSize;
        this.maxRetries = maxRetries;
        this.tags = tags;
        this.exclusions = exclusions;
        this.filters = filters;
        this.names = names;
        this.attributeMap = attributeMap;
    }

    static Config fromJson(JSONObject json) throws JSONException {
        // Stays null when the key is missing or is not an object, so absent stays distinct from
        // empty.
        Map<String, String> attributeMap = null;
        JSONObject map = json.optJSONObject(KEYS[8]);
        if (map != null) {
            attributeMap = new HashMap<>();
            for (Iterator<String> i = map.keys(); i.hasNext(); ) {
                String key = i.next();
                // A failure reading any single entry ends the whole parse with JSONException.
                attributeMap.put(key, map.getString(key));
            }
        }
        return new Config(optLong(json, KEYS[0]), optLong(json, KEYS[1]), optLong(json, KEYS[2]), optLong(json, KEYS[3]),
                optList(json, KEYS[4]), optList(json, KEYS[5]), optList(json, KEYS[6]), optList(json, KEYS[7]),
                attributeMap);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so an unset field produces no key at all.
        json.putOpt(KEYS[0], sampleRate);
        json.putOpt(KEYS[1], pollIntervalMs);
        json.putOpt(KEYS[2], batchSize);
        json.putOpt(KEYS[3], maxRetries);
        json.putOpt(KEYS[4], tags == null ? null : new JSONArray(tags));
        json.putOpt(KEYS[5], exclusions == null ? null : new JSONArray(exclusions));
        json.putOpt(KEYS[6], filters == null ? null : new JSONArray(filters));
        json.putOpt(KEYS[7], names == null ? null : new JSONArray(names));
        json.putOpt(KEYS[8], attributeMap == null ? null : new JSONObject(attributeMap));
        return json;
    }

    private static Long optLong(JSONObject json, String key) throws JSONException {
        // isNull is true both for a missing key and for JSON null, and both give a null field;
        // getLong truncates a number such as 2.9 to 2 and throws for a value it cannot read as a
        // number.
        return json.isNull(key) ? null : json.getLong(key);
    }

    private static List<String> optList(JSONObject json, String key) throws JSONException {
        // A missing key or a value that is not an array gives null, which toJson then omits; an
        // empty array gives an empty list, which toJson writes back as an empty array.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
