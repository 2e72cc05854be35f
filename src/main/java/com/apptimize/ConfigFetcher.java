/*
 * Connects a SettingsStore to a stored entry: getEndpoint gives the storage key, getConfig turns
 * the current settings into JSON for saving, and handleResult replaces the store's settings with
 * ones built from the loaded JSON, so a load overwrites whatever settings were there before.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigFetcher extends ResultCallback<JSONObject> {
    final SettingsStore settingsStore;

    ConfigFetcher(SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public String getEndpoint() {
        return strings[0];
    }

    @Override
    public JSONObject getConfig() throws JSONException {
        return settingsStore.settings.toJson();
    }

    @Override
    public void handleResult(JSONObject object) {
        boolean debug = DebugFlags.enabled;

        // A null result means nothing was loaded; outside debug mode it logs a warning and
        // returns, keeping the current settings.
        if (object == null) {
            Log.warn(SettingsStore.TAG, strings[1]);
            if (!debug) {
                return;
            }
        }

        settingsStore.settings = SettingsSource.fromJson(object);

    }

    private static final String[] strings;
    // String table, each entry XOR-decoded with a five-value key
    static {
        String[] encoded = {"", ""};
        int[] key = {78, 36, 61, 66, 48};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }
}
