/*
 * A result callback bound to a PayloadStore. It serializes the store as its config, and when a
 * result array arrives it loads those entries back into the store.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class EntriesLoadedListener extends ResultCallback<JSONArray> {
    private final PayloadStore store;

    EntriesLoadedListener(PayloadStore store) {
        this.store = store;
    }

    @Override
    String getEndpoint() {
        return PayloadStore.class.getSimpleName();
    }

    @Override
    JSONArray getConfig() {
        return store.toJsonArray();
    }

    @Override
    void handleResult(JSONArray array) throws JSONException {
        // A null result leaves the store untouched.
        if (array != null) {
            PayloadStore.loadStoredEntries(store, array);
        }
    }
}
