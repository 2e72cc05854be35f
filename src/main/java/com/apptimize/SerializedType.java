package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

interface SerializedType<S> {
    Class<S> getValueClass();

    JSONObject toJson(String name, S value) throws JSONException;
}
