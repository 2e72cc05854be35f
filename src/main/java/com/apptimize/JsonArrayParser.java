/*
 * Parses a string into a JSONArray. Malformed input throws JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayParser implements StringParser<JSONArray> {
    @Override
    public JSONArray parse(String string) throws JSONException {
        return new JSONArray(string);
    }
}
