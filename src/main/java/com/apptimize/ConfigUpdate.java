/*
 * Parses a downloaded config object into typed lists, keeping the raw JSON and the change segments
 * in the LegacyConfigUpdate base. parse reads each list from its own KEYS slot, keeping only
 * elements of the expected kind, and the constructor then indexes every variant of every
 * experiment config by variant id. As a tree node it passes itself to visitors and offers its
 * experiment configs as children, which ConfigSource walks when collecting targets.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloaded config (action descriptor type 4): experiment configs with their variants, instant updates,
 * tracked items, visual-change segments, the version and the upload URLs.
 */
final class ConfigUpdate extends LegacyConfigUpdate implements ExperimentState, NodeVisitable {
    /**
     * Slot 0 holds the version, 1 the upload URLs, 2 the experiment configs, 3 the instant
     * updates, 4 the tracked items and 5 the id inside a tracked item.
     */
    private static final String[] KEYS = {"", "", "", "", "", ""};

    private final int version;
    private final List<String> uploadUrls;
    private final List<ExperimentConfig> configs;
    /**
     * Insertion-ordered, so getVariants follows config order and then experiment order; a variant
     * id seen twice keeps the later variant at the first one's position.
     */
    private final Map<Long, ABVariant> variants = new LinkedHashMap<>();
    private final List<InstantUpdateEntry> instantUpdates;
    private final List<TrackedItem> items;

    ConfigUpdate(JSONObject json, int version, List<String> uploadUrls, List<ExperimentConfig> configs,
                 List<InstantUpdateEntry> instantUpdates, List<TrackedItem> items, List<ChangeSegment> segments) {
        super(json, segments);
        this.version = version;
        this.uploadUrls = uploadUrls;
        this.configs = configs;
        this.instantUpdates = instantUpdates;
        this.items = items;
        for (ExperimentConfig config : configs) {
            for (ABVariant variant : config.getExperiments()) {
                variants.put(variant.getVariantId(), variant);
            }
        }
    }

    static ConfigUpdate parse(JSONObject json, ApptimizeContext context) throws JSONException, ApiException {
        List<String> uploadUrls = new ArrayList<>();
        // Only strings are passed on, so the cast below cannot fail.
        for (Object url : objects(json.optJSONArray(KEYS[1]), false)) {
            uploadUrls.add((String) url);
        }
        List<ExperimentConfig> configs = new ArrayList<>();
        for (Object config : objects(json.optJSONArray(KEYS[2]), true)) {
            // A config that throws JSONException is logged and left out while the rest are kept;
            // any other exception passes through and ends the parse.
            try {
                configs.add(ExperimentConfig.fromJson((JSONObject) config, context));
            } catch (JSONException e) {
                Logger.warn(ExperimentManager.logTag, e.getMessage(), e);
            }
        }
        List<InstantUpdateEntry> instantUpdates = new ArrayList<>();
        for (Object entry : objects(json.optJSONArray(KEYS[3]), true)) {
            // Unlike the configs above, there is no catch here: an exception from any one entry
            // ends the whole parse.
            instantUpdates.add(InstantUpdateEntry.fromJson((JSONObject) entry));
        }
        List<TrackedItem> items = new ArrayList<>();
        for (Object item : objects(json.optJSONArray(KEYS[4]), true)) {
            // An id that is absent or not a number becomes null; a numeric id such as 12.7 is
            // truncated to 12 by longValue.
            Object id = ((JSONObject) item).opt(KEYS[5]);
            items.add(new TrackedItem(id instanceof Number ? ((Number) id).longValue() : null));
        }
        // optInt gives 0 when the version is missing.
        return new ConfigUpdate(json, json.optInt(KEYS[0]), uploadUrls, configs, instantUpdates, items,
                segments(json));
    }

    // The elements of the array that are JSON objects, or else strings; an absent array has none.
    private static List<Object> objects(JSONArray array, boolean objects) {
        List<Object> found = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Object element = array.opt(i);
            // Nulls and other types such as numbers are dropped in either mode.
            if (objects ? element instanceof JSONObject : element instanceof String) {
                found.add(element);
            }
        }
        return found;
    }

    @Override
    public int getType() {
        // Fixed at 4 for this kind of update, whatever the JSON holds.
        return 4;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public List<String> getUploadUrls() {
        return uploadUrls;
    }

    ABVariant getVariant(Long variantId) {
        // Looks up the index built in the constructor; an id that is in no config gives null.
        return variants.get(variantId);
    }

    Collection<ABVariant> getVariants() {
        // The map's live values view rather than a copy; the map is filled only in the
        // constructor.
        return variants.values();
    }

    List<InstantUpdateEntry> getInstantUpdates() {
        return instantUpdates;
    }

    List<TrackedItem> getItems() {
        return items;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<NodeVisitable> getChildren() {
        // A new list on each call, so changing it does not alter the update; instant updates and
        // tracked items are not children.
        return new ArrayList<NodeVisitable>(configs);
    }
}
