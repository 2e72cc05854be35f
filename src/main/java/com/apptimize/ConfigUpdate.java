package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
final class ConfigUpdate extends ActionDescriptor implements ExperimentState, NodeVisitable {
    private static final String[] KEYS = {"", "", "", "", "", "", ""};

    private final JSONObject json;
    private final int version;
    private final List<String> uploadUrls = new ArrayList<>();
    private final List<ExperimentConfig> configs = new ArrayList<>();
    private final Map<Long, ABVariant> variants = new LinkedHashMap<>();
    private final List<InstantUpdateEntry> instantUpdates = new ArrayList<>();
    private final List<TrackedItem> items = new ArrayList<>();
    private final List<SdkConstants> segments;

    private ConfigUpdate(JSONObject json, ApptimizeContext context) throws JSONException {
        this.json = json;
        version = json.optInt(KEYS[0]);
        JSONArray array = json.optJSONArray(KEYS[1]);
        for (int i = 0; array != null && i < array.length(); i++) {
            uploadUrls.add(array.getString(i));
        }
        array = json.optJSONArray(KEYS[2]);
        for (int i = 0; array != null && i < array.length(); i++) {
            ExperimentConfig config = ExperimentConfig.fromJson(array.getJSONObject(i), context);
            configs.add(config);
            for (ABVariant variant : config.getExperiments()) {
                variants.put(variant.getVariantId(), variant);
            }
        }
        array = json.optJSONArray(KEYS[3]);
        for (int i = 0; array != null && i < array.length(); i++) {
            instantUpdates.add(InstantUpdateEntry.fromJson(array.getJSONObject(i)));
        }
        array = json.optJSONArray(KEYS[4]);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(new TrackedItem(item.isNull(KEYS[6]) ? null : item.getLong(KEYS[6])));
        }
        array = json.optJSONArray(KEYS[5]);
        segments = array == null ? Collections.<SdkConstants>emptyList() : SdkConstants.listFromJson(array);
    }

    static ConfigUpdate parse(JSONObject json, ApptimizeContext context) throws JSONException, ApiException {
        return new ConfigUpdate(json, context);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public List<String> getKeys() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SdkConstants> getSegments() {
        return segments;
    }

    @Override
    protected JSONObject toJson() {
        return json;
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
        return variants.get(variantId);
    }

    Collection<ABVariant> getVariants() {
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
        return new ArrayList<NodeVisitable>(configs);
    }
}
