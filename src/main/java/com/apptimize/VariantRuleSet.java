/*
 * Holds targeting rules kept under one JSON key; fromJson reads the array there through
 * TargetingRuleSet.readRules, and writeTo writes the rules back through Rule.toJsonList.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class VariantRuleSet {
    private static final String[] KEYS = {""};

    private final List<Rule> rules;

    VariantRuleSet(List<Rule> rules) {
        this.rules = rules;
    }

    static VariantRuleSet fromJson(JSONObject config, ApptimizeContext context) throws JSONException {
        return new VariantRuleSet(TargetingRuleSet.readRules(config.optJSONArray(KEYS[0]), context));
    }

    void writeTo(JSONObject config) throws JSONException {
        // An empty list writes nothing, so the key is left out instead of stored as an empty
        // array.
        if (!rules.isEmpty()) {
            config.put(KEYS[0], Rule.toJsonList(rules));
        }
    }

    List<Rule> getRules() {
        return rules;
    }
}
