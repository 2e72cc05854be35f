/*
 * Puts the variable's name, the given type and the default value, wrapped by JSONObject.wrap, into
 * this JSON object in that order.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariableJson extends JSONObject {
    VariableJson(EventReporter reporter, ApptimizeVar var, String type, Object defaultValue) throws JSONException {
        put("", VariableUtils.getName(var));
        put("", type);
        put("", JSONObject.wrap(defaultValue));
    }
}
