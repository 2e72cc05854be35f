/*
 * Holds one parsed configuration: a filter set, targeting and variant rule sets, lists of
 * ABVariant experiments and Binding objects, and optional Config metadata. fromJson reads each
 * part from a JSONObject and falls back to an empty FilterSet, empty lists and null metadata when
 * a key is absent. toJson writes the parts back and leaves out empty or null ones. The fields are
 * final and set only through the private constructor. As a NodeVisitable, it exposes the
 * experiments and then the bindings as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig implements ExperimentSource, NodeVisitable {
    private final FilterSet filters;
    private final TargetingRuleSet targeting;
    private final VariantRuleSet variants;
    private final List<ABVariant> experiments;
    private final List<Binding> bindings;
    private final Config metadata;
    /**
     * Eight decoded keys: fromJson reads indexes 0 to 3 and toJson writes indexes 4 to 7.
     */
    private static final String[] JSON_KEYS;

    // The JSON keys are stored encoded and decoded once when the class is loaded
    static {
        String[] keys = new String[8];
        keys[0] = decode("");
        keys[1] = decode("");
        keys[2] = decode("");
        keys[3] = decode("");
        keys[4] = decode("");
        keys[5] = decode("");
        keys[6] = decode("");
        keys[7] = decode("");
        JSON_KEYS = keys;
    }

    private ExperimentConfig(FilterSet filters,
                             TargetingRuleSet targeting,
                             VariantRuleSet variants,
                             List<ABVariant> experiments,
                             List<Binding> bindings,
                             Config metadata) {
        this.filters = filters;
        this.targeting = targeting;
        this.variants = variants;
        this.experiments = experiments;
        this.bindings = bindings;
        this.metadata = metadata;
    }

    public static ExperimentConfig fromJson(JSONObject json, ApptimizeContext context) throws JSONException {
        final int flag = ControlFlags.flag;
        // optJSONArray yields null for a missing key or a value that is not an array, and either
        // case keeps FilterSet.empty().
        final JSONArray filtersArray = json.optJSONArray(JSON_KEYS[0]);
        FilterSet filters = FilterSet.empty();
        if (filtersArray != null) {
            filters = FilterSet.fromJson(filtersArray);
        }


        // Both rule sets are read from the top-level object itself, not from a nested key.
        final TargetingRuleSet targetingRuleSet = TargetingRuleSet.fromJson(json, context);

        final VariantRuleSet variants = VariantRuleSet.fromJson(json, context);

        final List<ABVariant> experiments = new ArrayList<>();
        final JSONArray experimentsJson = json.optJSONArray(JSON_KEYS[3]);
        if (experimentsJson != null) {
            // Order follows the JSON array. getJSONObject throws JSONException for an element that
            // is not an object, and the exception propagates out of fromJson.
            for (int i = 0; i < experimentsJson.length(); ++i) {
                experiments.add(ABVariant.fromJson(experimentsJson.getJSONObject(i), context));
                if (flag != 0) {
                    break;
                }
            }
        }

        final List<Binding> bindings = new ArrayList<>();
        final JSONArray bindingsJson = json.optJSONArray(JSON_KEYS[2]);
        if (bindingsJson != null) {
            for (int i = 0; i < bindingsJson.length(); ++i) {
                bindings.add(Binding.fromJson(bindingsJson.getJSONObject(i), context));
                if (flag != 0) {
                    break;
                }
            }
        }

        // Metadata stays null when the key is absent, so getMetadata can return null.
        Config metadata = null;
        JSONObject metadataJson = json.optJSONObject(JSON_KEYS[1]);
        if (metadataJson != null) {
            metadata = Config.fromJson(metadataJson);
        }

        return new ExperimentConfig(filters, targetingRuleSet, variants, experiments, bindings, metadata);
    }

    public JSONObject toJson() throws JSONException {
        final int flag = ControlFlags.flag;
        final JSONObject result = new JSONObject();

        // A filter set with no ranges is left out of the output rather than written as an empty
        // array.
        if (!filters.getRanges().isEmpty()) {
            result.put(JSON_KEYS[6], filters.toJson());
        }

        // Each rule set writes its own entries straight into result, so their keys sit beside the
        // ones added here.
        targeting.writeTo(result);
        variants.writeTo(result);

        // Empty experiment and binding lists are skipped, so a config with nothing in it produces
        // only what the rule sets write.
        if (!experiments.isEmpty()) {
            final JSONArray experimentsArray = new JSONArray();
            for (ABVariant experiment : experiments) {
                experimentsArray.put(experiment.toJson());
                if (flag != 0) {
                    break;
                }
            }
            result.put(JSON_KEYS[4], experimentsArray);
        }

        if (!bindings.isEmpty()) {
            final JSONArray bindingsArray = new JSONArray();
            for (Binding binding : bindings) {
                bindingsArray.put(binding.toJson());
                if (flag != 0) {
                    break;
                }
            }
            result.put(JSON_KEYS[7], bindingsArray);
        }

        if (metadata != null) {
            result.put(JSON_KEYS[5], metadata.toJson());
        }

        return result;
    }

    @Override
    public List<Rule> getTargetingRules() {
        return targeting.getRules();
    }

    @Override
    public List<Rule> getVariantRules() {
        return variants.getRules();
    }

    public FilterSet getFilters() {
        return filters;
    }

    /**
     * Returns the internal list itself, so changes made through it alter this config.
     */
    public List<ABVariant> getExperiments() {
        return experiments;
    }

    public List<Binding> getBindings() {
        return bindings;
    }

    public Config getMetadata() {
        return metadata;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<NodeVisitable> getChildren() {
        // Experiments come before bindings; the returned list cannot be modified, but its elements
        // are the live objects.
        final List<NodeVisitable> children = new ArrayList<>();
        children.addAll(getExperiments());
        children.addAll(getBindings());
        return Collections.unmodifiableList(children);
    }

    /**
     * XORs each char with a mask picked by index % 5 (66, 38, 29, 76, 84); for example, index 6
     * uses 38. Applying it twice gives back the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 76;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
