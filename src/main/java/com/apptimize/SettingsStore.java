/*
 * Serves merged views of settings and attributes and persists changes through a ConfigStore that
 * has a ConfigFetcher registered on it. Construction loads the saved values. Each update that
 * changes a group, and each clear, calls stop, which asks the ConfigStore to save soon. Map
 * getters build their copies under the lock, so callers never hold the live maps. When groups are
 * merged, later groups win on duplicate names.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings and attributes by {@link SettingKey}, saved through a {@link ConfigStore}.
 */
final class SettingsStore implements TimerControl {
    static final String TAG = SettingsStore.class.getSimpleName();

    /**
     * Constructing it also makes it SettingsSource.current.
     */
    SettingsSource settings = new SettingsSource();
    private final ConfigStore configStore;

    SettingsStore(PersistentStorage storage, ApptimizeContext context) {
        configStore = new ConfigStore(this, storage, context);
        configStore.register(ConfigStore.jsonValues, new ConfigFetcher(this));
        start();
    }

    synchronized boolean update(SettingKey key, Map<String, Object> values) {
        // Null input is a no-op that reports no change and triggers no save.
        if (values == null) {
            return false;
        }
        Map<String, Object> map = settings.get(key);
        // The copy taken before putAll lets the method tell whether anything changed. Example:
        // {a=1} updated with {a=1} returns false and saves nothing; updated with {a=2} it saves
        // and returns true.
        Map<String, Object> old = new HashMap<>(map);
        map.putAll(values);
        if (map.equals(old)) {
            return false;
        }
        stop();
        return true;
    }

    synchronized Object get(SettingKey key, String name) {
        return settings.get(key).get(name);
    }

    synchronized void clear(SettingKey key) {
        settings.get(key).clear();
        stop();
    }

    synchronized Map<String, Object> getSettingsFor(SettingKey key) {
        return new HashMap<>(settings.get(key));
    }

    Map<String, Object> getSettings() {
        // Later keys override earlier ones, so for the same name USER_SETTINGS beats USER_FLAGS,
        // which beats FLAGS.
        return merge(SettingKey.FLAGS, SettingKey.USER_FLAGS, SettingKey.USER_SETTINGS);
    }

    Map<String, Object> getAttributes() {
        return merge(SettingKey.ATTRIBUTES, SettingKey.USER_ATTRIBUTES);
    }

    Map<String, Object> getRemoteAttributes() {
        return merge(SettingKey.APP_PROPERTIES, SettingKey.USER_PROPERTIES);
    }

    Map<String, Object> getFiltered(EntryFilter filter) {
        Map<String, Object> filtered = new HashMap<>();
        // The filter sees the merged attributes, so where a user attribute shadows a plain
        // attribute, the user value is the one tested and kept.
        for (Map.Entry<String, Object> entry : getAttributes().entrySet()) {
            if (filter.matches(entry)) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered;
    }

    private synchronized Map<String, Object> merge(SettingKey... keys) {
        Map<String, Object> merged = new HashMap<>();
        for (SettingKey key : keys) {
            merged.putAll(settings.get(key));
        }
        return merged;
    }

    @Override
    public synchronized void start() {
        configStore.loadValues();
    }

    @Override
    public void stop() {
        configStore.saveSoon();
    }

    @Override
    public void reset() {
    }

    @Override
    public long getElapsed() {
        return 0;
    }
}
