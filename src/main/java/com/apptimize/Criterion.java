package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left-hand side of a rule: names the value of the evaluation context that the rule compares.
 */
abstract class Criterion {
    private static final String[] KEYS = {"", "", "", "", "", ""};

    final String identifier;
    private final int key;

    Criterion(String identifier, int key) {
        this.identifier = identifier;
        this.key = key;
    }

    void writeJson(JSONObject json) throws JSONException {
        json.put(KEYS[key], identifier);
    }

    boolean isNegated(EvalContext context) {
        return false;
    }

    abstract Object resolve(EvalContext context);

    void reportMissing() {
        Log.debug(Rule.tag, KEYS[5] + identifier);
    }
}
