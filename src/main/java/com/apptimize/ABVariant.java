/*
 * Holds one experiment variant as parsed from a server JSON object. fromJson reads the ids, names,
 * cycle, phase and optional times. It builds the targeting and variant rule lists through
 * TargetingRuleSet and VariantRuleSet, and parses the config items with DescribedEntry. Every
 * field is final and there are no setters. Rule consumers reach the object through
 * ExperimentSource, and visitor traversals reach it through NodeVisitable, where it is a leaf.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of an experiment (test), with the rules that choose it and the values it sets.
 */
final class ABVariant extends ABTest implements ExperimentSource, NodeVisitable {
    /**
     * JSON field names, indexed in the order fromJson reads them; index 8 names the items array.
     */
    private static final String[] KEYS = {"", "", "", "", "", "", "", "", ""};

    /**
     * The source object is kept and returned unchanged by toJson, so serializing gives back what
     * was parsed rather than a rebuild from the fields.
     */
    private final JSONObject json;
    private final Long variantId;
    private final String variantName;
    private final Long testId;
    private final String testName;
    private final long cycle;
    private final int phase;
    private final Long enrollmentTime;
    private final Date testStartDate;
    private final List<Rule> targeting;
    private final List<Rule> variants;
    private final List<ConfigItem> items;

    ABVariant(JSONObject json, Long variantId, String variantName, Long testId, String testName, long cycle, int phase,
              Long enrollmentTime, Date testStartDate, List<Rule> targeting, List<Rule> variants,
              List<ConfigItem> items) {
        this.json = json;
        this.variantId = variantId;
        this.variantName = variantName;
        this.testId = testId;
        this.testName = testName;
        this.cycle = cycle;
        this.phase = phase;
        this.enrollmentTime = enrollmentTime;
        this.testStartDate = testStartDate;
        this.targeting = targeting;
        this.variants = variants;
        this.items = items;
    }

    /**
     * Missing keys fall back to org.json defaults: 0 for the ids and cycle, an empty string for
     * the names, and -1 for the phase. The enrollment time and start date are checked with has
     * first, so an absent key gives null instead of 0 or the epoch. A present start value is read
     * as epoch milliseconds for the Date.
     */
    static ABVariant fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        return new ABVariant(json, json.optLong(KEYS[0]), json.optString(KEYS[1]), json.optLong(KEYS[2]),
                json.optString(KEYS[3]), json.optLong(KEYS[4]), json.optInt(KEYS[5], -1),
                json.has(KEYS[6]) ? json.optLong(KEYS[6]) : null,
                json.has(KEYS[7]) ? new Date(json.optLong(KEYS[7])) : null,
                TargetingRuleSet.fromJson(json, context).getRules(), VariantRuleSet.fromJson(json, context).getRules(),
                DescribedEntry.listFromJson(json.optJSONArray(KEYS[8])));
    }

    JSONObject toJson() {
        return json;
    }

    Long getVariantId() {
        return variantId;
    }

    String getVariantName() {
        return variantName;
    }

    Long getTestId() {
        return testId;
    }

    String getTestName() {
        return testName;
    }

    long getCycle() {
        return cycle;
    }

    int getPhase() {
        return phase;
    }

    Long getEnrollmentTime() {
        return enrollmentTime;
    }

    Date getTestStartDate() {
        return testStartDate;
    }

    List<ConfigItem> getItems() {
        return items;
    }

    @Override
    public List<Rule> getTargetingRules() {
        return targeting;
    }

    @Override
    public List<Rule> getVariantRules() {
        return variants;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    /**
     * Returns no children, so a traversal that walks getChildren stops at this node.
     */
    @Override
    public List<NodeVisitable> getChildren() {
        return Collections.emptyList();
    }
}
