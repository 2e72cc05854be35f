package com.apptimize;

import org.json.JSONObject;

final class JsonObjectParser
implements StringParser<JSONObject> {
    JsonObjectParser() {
    }

    @Override
    public JSONObject parse(String string) {
        return new JSONObject(string);
    }
}
