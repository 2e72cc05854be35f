/*
 * Holds the targeting rules read from, and written back to, one array entry of a config JSON
 * object. readRules builds each Rule from its object, keeps the order and returns an unmodifiable
 * list. A missing array gives an empty list, and writeTo leaves the config untouched when there
 * are no rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TargetingRuleSet {
    private static final String[] KEYS = {""};

    private final List<Rule> rules;

    TargetingRuleSet(List<Rule> rules) {
        this.rules = rules;
    }

    static TargetingRuleSet fromJson(JSONObject config, ApptimizeContext context) throws JSONException {
        return new TargetingRuleSet(readRules(config.optJSONArray(KEYS[0]), context));
    }

    static List<Rule> readRules(JSONArray json, ApptimizeContext context) throws JSONException {
        List<Rule> rules = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            // A non-object element makes getJSONObject throw JSONException, which aborts the whole
            // read.
            rules.add(Rule.fromJson(json.getJSONObject(i), context));
        }
        return Collections.unmodifiableList(rules);
    }

    void writeTo(JSONObject config) throws JSONException {
        if (!rules.isEmpty()) {
            config.put(KEYS[0], Rule.toJsonList(rules));
        }
    }

    List<Rule> getRules() {
        return rules;
    }
}
