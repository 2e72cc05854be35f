/*
 * Abstract base for events that subclasses serialize by writing their own fields into a supplied
 * JSON object, labelled with a type name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseEvent {
    BaseEvent(long ourTime, double tuningConstant) {
    }

    protected abstract void writeJson(JSONObject result) throws JSONException;

    protected abstract String getTypeName();
}
