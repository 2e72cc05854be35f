/*
 * Keeps settings as one map per SettingKey, creating each map on first use, and converts the whole
 * set to and from JSON with one object per group. Each construction, including the one inside
 * fromJson, publishes the new instance as the static current. current() then hands that instance
 * out as the EntryFilter that picks out user attributes.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored settings: one name/value map per {@link SettingKey}. The one built last is the current one; as a filter
 * it keeps the user's own attributes.
 */
final class SettingsSource implements EntryFilter {
    /**
     * Volatile, so a source built on one thread is seen by readers of current() on another.
     */
    private static volatile SettingsSource current;
    private final Map<SettingKey, Map<String, Object>> values = new EnumMap<>(SettingKey.class);

    SettingsSource() {
        current = this;
    }

    Map<String, Object> get(SettingKey key) {
        Map<String, Object> map = values.get(key);
        // Storing the new empty map means callers can put into the result and have the entries
        // kept.
        if (map == null) {
            map = new HashMap<>();
            values.put(key, map);
        }
        return map;
    }

    static SettingsSource fromJson(JSONObject json) {
        SettingsSource source = new SettingsSource();
        for (SettingKey key : SettingKey.values()) {
            // Groups that are missing, or that are not JSON objects, are skipped and stay absent
            // until get creates them.
            JSONObject group = json.optJSONObject(key.name());
            if (group == null) {
                continue;
            }
            for (Iterator<String> names = group.keys(); names.hasNext(); ) {
                String name = names.next();
                source.get(key).put(name, group.opt(name));
            }
        }
        return source;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<SettingKey, Map<String, Object>> group : values.entrySet()) {
            JSONObject map = new JSONObject();
            for (Map.Entry<String, Object> entry : group.getValue().entrySet()) {
                // JSONObject.wrap turns maps, collections and arrays into their JSON forms before
                // they are stored.
                map.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
            json.put(group.getKey().name(), map);
        }
        return json;
    }

    static EntryFilter current() {
        return current;
    }

    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        // Only names present among USER_ATTRIBUTES match; when that group was never created,
        // nothing matches. Example: with user attributes {age=30}, an entry age matches but an
        // entry plan does not.
        Map<String, Object> user = values.get(SettingKey.USER_ATTRIBUTES);
        return user != null && user.containsKey(entry.getKey());
    }
}
