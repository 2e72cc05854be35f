package com.apptimize;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of an experiment (test), with the rules that choose it.
 */
final class ABVariant implements ExperimentSource, NodeVisitable {
    private static final String[] KEYS = {"", "", "", "", "", "", "", ""};

    private final JSONObject json;
    private final Long variantId;
    private final String variantName;
    private final Long testId;
    private final String testName;
    private final long cycle;
    private final int phase;
    private final Long enrollmentTime;
    private final Date testStartDate;
    private final TargetingRuleSet targeting;
    private final VariantRuleSet variants;

    private ABVariant(JSONObject json, ApptimizeContext context) throws JSONException {
        this.json = json;
        variantId = json.getLong(KEYS[0]);
        variantName = json.getString(KEYS[1]);
        testId = json.getLong(KEYS[2]);
        testName = json.getString(KEYS[3]);
        cycle = json.optLong(KEYS[4]);
        phase = json.optInt(KEYS[5], -1);
        enrollmentTime = json.isNull(KEYS[6]) ? null : json.getLong(KEYS[6]);
        testStartDate = json.isNull(KEYS[7]) ? null : new Date(json.getLong(KEYS[7]));
        targeting = TargetingRuleSet.fromJson(json, context);
        variants = VariantRuleSet.fromJson(json, context);
    }

    static ABVariant fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        return new ABVariant(json, context);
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

    @Override
    public List<Rule> getTargetingRules() {
        return targeting.getRules();
    }

    @Override
    public List<Rule> getVariantRules() {
        return variants.getRules();
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<NodeVisitable> getChildren() {
        return Collections.emptyList();
    }
}
