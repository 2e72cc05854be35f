/*
 * Holds one entry per key, either a view-tree root or a list of attribute paths; putting either
 * kind replaces the key's previous entry. Every accessor is synchronized on this cache, and values
 * and keys return new collections, so callers can iterate them without holding the lock.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * synchronized map from keys to cached entries
 */
public class ViewTreeCache<K> {

    private final Map<K, CacheEntry> entries;

    public ViewTreeCache(boolean weakValues) {
        // With weakValues, a WeakHashMap holds the keys weakly, so an entry vanishes once its key
        // is otherwise unreachable; if WindowViewUtils.testActive is set at construction, a plain
        // HashMap is used and entries stay.
        entries = weakValues && !WindowViewUtils.testActive ? new WeakHashMap<K, CacheEntry>() : new HashMap<K, CacheEntry>();
    }

    public synchronized ViewTreeRoot getValue(K key) {
        CacheEntry entry = entries.get(key);
        return entry != null ? entry.getResult() : null;
    }

    public synchronized void putValue(K key, ViewTreeRoot value) {
        entries.put(key, CacheEntry.forResult(value));
    }

    @SuppressWarnings("unused")
    public synchronized List<AttributeMap> getList(K key) {
        CacheEntry entry = entries.get(key);
        return entry != null ? entry.getAttributes() : null;
    }

    @SuppressWarnings("unused")
    public synchronized void putList(K key, List<AttributeMap> value) {
        entries.put(key, CacheEntry.forList(value));
    }

    public synchronized void remove(K key) {
        entries.remove(key);
    }

    /**
     * Skips entries whose result is null; while testActive is set, the loop stops after the first
     * entry and adds one to BaseTask.counter.
     */
    public synchronized Collection<ViewTreeRoot> values() {
        boolean isTestActive = WindowViewUtils.testActive;

        Collection<ViewTreeRoot> results = new ArrayList<ViewTreeRoot>();

        for (CacheEntry entry : entries.values()) {
            if (entry.getResult() != null) results.add(entry.getResult());
            if (isTestActive) {
                ++BaseTask.counter;
                break;
            }
        }

        return results;
    }

    public synchronized Set<K> keys() {
        return new HashSet<K>(entries.keySet());
    }
}
