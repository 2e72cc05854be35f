package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored settings: one name/value map per {@link SettingKey}.
 */
final class SettingsSource {
    private final Map<SettingKey, Map<String, Object>> values = new EnumMap<>(SettingKey.class);

    Map<String, Object> get(SettingKey key) {
        Map<String, Object> map = values.get(key);
        if (map == null) {
            map = new HashMap<>();
            values.put(key, map);
        }
        return map;
    }

    static SettingsSource fromJson(JSONObject json) {
        SettingsSource source = new SettingsSource();
        for (SettingKey key : SettingKey.values()) {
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
            json.put(group.getKey().name(), new JSONObject(group.getValue()));
        }
        return json;
    }

    static EntryFilter current() {
        throw new UnsupportedOperationException();
    }
}
