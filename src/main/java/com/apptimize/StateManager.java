/*
 * Keeps one ExperimentSnapshot and persists it as a JSON array through a ConfigStore, using the
 * class's simple name as the endpoint. The registered callback supplies the snapshot when saving
 * and rebuilds it from loaded arrays. The constructor loads right after registering the callback.
 * saveSnapshot replaces the snapshot and calls stop, which asks the store to save soon.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the user's experiment snapshot and keeps it in local storage, so that the next start reads it back.
 */
class StateManager implements TimerControl {
    private final ApptimizeContext context;
    private final ConfigStore store;
    private ExperimentSnapshot snapshot;

    StateManager(PersistentStorage storage, ApptimizeContext context) {
        this.context = context;
        store = new ConfigStore(this, storage, context);
        store.register(ConfigStore.arrayValues, new ResultCallback<JSONArray>() {
            @Override
            String getEndpoint() {
                return StateManager.class.getSimpleName();
            }

            @Override
            Object getConfig() {
                ExperimentSnapshot current = getSnapshot();
                // With no snapshot yet, null is handed over to save.
                return current == null ? null : current.toJson();
            }

            @Override
            void handleResult(JSONArray value) throws JSONException {
                // A null array leaves any current snapshot in place.
                if (value == null) {
                    return;
                }
                try {
                    snapshot = ExperimentSnapshot.fromJson(value, StateManager.this.context);
                } catch (ApiException e) {
                    Logger.warnWithCause(ExperimentManager.logTag, e.getMessage(), e);
                }
            }
        });
        start();
    }

    synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    synchronized void saveSnapshot(ExperimentSnapshot snapshot) {
        this.snapshot = snapshot;
        stop();
    }

    @Override
    public void start() {
        store.loadValues();
    }

    @Override
    public void stop() {
        store.saveSoon();
    }

    @Override
    public void reset() {
    }

    @Override
    public long getElapsed() {
        return 0;
    }
}
