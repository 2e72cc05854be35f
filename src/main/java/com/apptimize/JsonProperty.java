/*
 * Base type for properties that can render themselves as a JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonProperty {
    public abstract JSONObject toJson() throws JSONException;
}
