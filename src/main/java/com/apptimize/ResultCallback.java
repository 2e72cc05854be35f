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
}
