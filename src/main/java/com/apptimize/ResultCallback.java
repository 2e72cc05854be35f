/*
 * Handles an endpoint's results: subclasses name the endpoint, supply a config object and consume
 * parsed values. getName defaults to the endpoint and isCleared to false.
 */
package com.apptimize;

import org.json.JSONException;

abstract class ResultCallback<T> {
    abstract String getEndpoint();

    abstract Object getConfig() throws JSONException;

    abstract void handleResult(T value) throws JSONException;

    boolean isCleared() {
        return false;
    }

    String getName() {
        return getEndpoint();
    }

    /**
     * A value that keeps itself through its own {@link ConfigStore}: loaded at the first start, saved at once on stop.
     */
    abstract static class Stored<T> extends ResultCallback<T> implements TimerControl {
        final ConfigStore store;
        /**
         * Set before loading and never reset, so only the first start loads values, even across
         * later stop and start pairs.
         */
        private boolean loaded;

        Stored(StringParser<T> parser, PersistentStorage storage, ApptimizeContext context) {
            store = new ConfigStore(this, storage, context);
            store.register(parser, this);
        }

        @Override
        public synchronized void start() {
            if (!loaded) {
                loaded = true;
                store.loadValues();
            }
        }

        @Override
        public void stop() {
            // Not guarded like start, so every stop saves all values again.
            store.saveAll();
        }

        @Override
        public void reset() {
        }

        @Override
        public long getElapsed() {
            return 0;
        }
    }
}
