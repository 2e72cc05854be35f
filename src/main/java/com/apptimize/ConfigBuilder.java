/*
 * Collects Config settings field by field and produces a new Config. A builder starts from an
 * existing Config's values; empty() starts from Config.DEFAULT. merge overlays the non-null fields
 * of another Config, so the last merge wins. withName adds one entry to the attribute map, and
 * build passes all nine fields to the Config constructor. Lists and the map are held by reference,
 * except that withName swaps in a fresh copy of the attribute map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    private Long sampleRate;
    private Long pollIntervalMs;
    private Long batchSize;
    private Long maxRetries;
    private List<String> tags;
    private List<String> exclusions;
    private List<String> filters;
    private List<String> names;
    private Map<String, String> attributeMap;

    /**
     * Map key under which withName stores the name; it is rebuilt once at class load.
     */
    private static final String attributeKey;

    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        // each character is XOR-ed with a repeating five-value key
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        attributeKey = new String(chars).intern();
    }

    public ConfigBuilder(Config config) {
        this.sampleRate = config.sampleRate;
        this.pollIntervalMs = config.pollIntervalMs;
        this.batchSize = config.batchSize;
        this.maxRetries = config.maxRetries;
        this.tags = config.tags;
        this.exclusions = config.exclusions;
        this.filters = config.filters;
        this.names = config.names;
        this.attributeMap = config.attributeMap;
    }

    public static ConfigBuilder empty() {
        return new ConfigBuilder(Config.DEFAULT);
    }

    /**
     * A null field in the argument keeps the current value, so merging can never reset a field to
     * null. Example: a builder with batchSize 10 keeps 10 when merged with a null batchSize and
     * gets 20 when merged with 20. Lists are replaced whole, not combined.
     */
    public ConfigBuilder merge(Config config) {
        if (config == null) {
            return this;
        }
        if (config.sampleRate != null) {
            sampleRate = config.sampleRate;
        }
        if (config.pollIntervalMs != null) {
            pollIntervalMs = config.pollIntervalMs;
        }
        if (config.batchSize != null) {
            batchSize = config.batchSize;
        }
        if (config.maxRetries != null) {
            maxRetries = config.maxRetries;
        }
        if (config.tags != null) {
            tags = config.tags;
        }
        if (config.exclusions != null) {
            exclusions = config.exclusions;
        }
        if (config.filters != null) {
            filters = config.filters;
        }
        if (config.names != null) {
            names = config.names;
        }
        if (config.attributeMap != null) {
            attributeMap = config.attributeMap;
        }
        return this;
    }

    public ConfigBuilder withName(String name) {
        if (name == null) {
            return this;
        }
        // The copy keeps the map taken from a Config from being changed. attributeMap must be
        // non-null here, because the HashMap copy constructor throws on null.
        Map<String, String> attributes = new HashMap<>(attributeMap);
        // A later withName call overwrites the earlier name under the same key.
        attributes.put(attributeKey, name);
        attributeMap = attributes;
        return this;
    }

    public Config build() {
        return new Config(sampleRate, pollIntervalMs, batchSize, maxRetries, tags, exclusions, filters, names, attributeMap);
    }
}
