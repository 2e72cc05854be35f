/*
 * An immutable snapshot of what rule evaluation reads: a session, attribute, property and flag
 * maps, a history list, tag sets, a Config and a version number. The constructor copies each
 * collection into an unmodifiable wrapper, so later changes to the caller's maps and lists do not
 * reach the context. Each with method builds a new context that differs in one field and leaves
 * this one unchanged. equals compares field by field, using ObjectComparator for the attribute and
 * property maps.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EvalContext {

    private final PropertyProvider session;
    private final Map<String, Object> attributes;
    private final Map<String, Object> properties;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> history;
    private final Map<String, Set<String>> tags;
    private final Config config;
    private final int version;

    public EvalContext(PropertyProvider session,
                           Map<String, Object> attributes,
                           Map<String, Object> properties,
                           Map<String, Boolean> flags,
                           List<Map<String, Object>> history,
                           Map<String, Set<String>> tags,
                           Config config,
                           int version) {
        final int flag = Rule.flag;
        this.session = session;
        // HashMap's copy constructor throws NullPointerException on null, so every map argument is
        // required.
        this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
        this.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));
        List<Map<String, Object>> copyOfHistory = new ArrayList<>();
        for (Map<String, Object> map : history) {
            // Each history map is copied, but the values inside it are still shared with the
            // caller.
            copyOfHistory.add(new HashMap<String, Object>(map));
            if (flag != 0) {
                break;
            }
        }
        this.history = Collections.unmodifiableList(copyOfHistory);
        // Only the outer map is copied; each Set inside it belongs to the caller, so changes to
        // those sets show through.
        this.tags = Collections.unmodifiableMap(new HashMap<String, Set<String>>(tags));
        this.version = version;
        this.config = config;
        if (BaseTask.flag != 0) {
            Rule.flag = flag + 1;
        }
    }

    /**
     * The new context copies every collection again through the constructor.
     */
    public EvalContext withFlags(Map<String, Boolean> newFlags) {
        return new EvalContext(session, attributes, properties, newFlags, history, tags, config, version);
    }

    public EvalContext withTags(Map<String, Set<String>> newTags) {
        return new EvalContext(session, attributes, properties, flags, history, newTags, config, version);
    }

    public EvalContext withVersion(int newVersion) {
        return new EvalContext(session, attributes, properties, flags, history, tags, config, newVersion);
    }

    public PropertyProvider getSession() {
        return session;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public Map<String, Set<String>> getTags() {
        return tags;
    }

    public Config getConfig() {
        return config;
    }

    public List<Map<String, Object>> getHistory() {
        return history;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so comparing with null returns false.
        if (!(o instanceof EvalContext)) return false;
        final EvalContext other = (EvalContext) o;
        return session.equals(other.getSession())
            && ObjectComparator.mapsEqual(attributes, other.getAttributes())
            && ObjectComparator.mapsEqual(properties, other.getProperties())
            && flags.equals(other.getFlags())
            && history.equals(other.getHistory())
            && config.equals(other.getConfig())
            && version == other.getVersion()
        ;
    }

    // The format string is stored encoded and decoded once when the class is loaded
    private final static String toStringFormat = decode("");

    @Override
    public String toString() {
        // The format receives, in order, the default Object string, then the session, attributes,
        // properties, flags, history and version.
        return String.format(
            toStringFormat, super.toString(),
            session, attributes, properties, flags, history, version
        );
    }

    /**
     * XORs each character with one of five masks, chosen in turn by its index modulo 5. Since XOR
     * undoes itself, applying the same masks again returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 50;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
