/*
 * StringParser that turns a string into a JSONObject. A JSONException propagates for text that is
 * not a JSON object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectParser
implements StringParser<JSONObject> {
    JsonObjectParser() {
    }

    @Override
    public JSONObject parse(String string) throws JSONException {
        return new JSONObject(string);
    }
}
