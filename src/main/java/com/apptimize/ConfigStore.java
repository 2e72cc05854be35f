/*
 * Keeps a list of entries that each pair a parser with a callback whose getEndpoint names a
 * storage key. loadValues reads every key's raw string in one reader session, then parses each one
 * and passes the result, or null, to its callback. saveAll snapshots each callback's value as a
 * string under the owner's lock, then writes all of them in one writer, removing keys whose value
 * is null, and marks the owner saved. Saves can be deferred through a scheduler whose task is a
 * FlushTask for this store.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves registered values in local storage.
 */
public class ConfigStore {

    private List<StoreEntry<?>> entries = new ArrayList<>();
    private final StoreProvider storeProvider;
    private final TimerControl owner;
    private final DebouncedScheduler saveScheduler;
    private ApptimizeContext apptimizeContext;

    /**
     * Only loadValues and saveAll check this flag; remove and scheduleSave check the context state
     * instead, and nothing in this class clears the flag once set.
     */
    private boolean disabled = false;

    public static StringParser<JSONObject> jsonValues;
    public static StringParser<JSONArray> arrayValues;
    public static StringParser<Long> longValues;
    static {
        jsonValues = new JsonObjectParser();
        arrayValues = new JsonArrayParser();
        longValues = new LongParser();
    }

    private final String tag = ConfigStore.class.getSimpleName();

    public ConfigStore(final TimerControl owner, final StoreProvider storeProvider,
                       ApptimizeContext apptimizeContext) {
        this.owner = owner;
        this.storeProvider = storeProvider;
        this.apptimizeContext = apptimizeContext;
        saveScheduler = apptimizeContext.getSchedulers().create(new FlushTask(this));
    }

    /**
     * The callback's key is used for both reading and writing. Keys are not checked for
     * duplicates: two entries with one key both receive the same loaded value, and on save the
     * later entry's value replaces the earlier one in the map.
     */
    public <T> void register(final StringParser<T> parser, final ResultCallback<T> callback) {
        StoreEntry<T> entry = new StoreEntry<T>(null);
        StoreEntry.setParser(entry, parser);
        StoreEntry.setCallback(entry, callback);
        entries.add(entry);
    }

    public void loadValues() {
        boolean debug = DebugFlags.enabled;
        if (disabled) {
            return;
        }

        Map<String, String> values = new HashMap<>();
        // Disk access is allowed on this thread for the read, and the previous policy is put back
        // in the finally even if opening or reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final StorageSession session = storeProvider.getStore().openReader();
            try {
                for (StoreEntry<?> entry : entries) {
                    String value = session.getString(StoreEntry.callbackOf(entry).getEndpoint());
                    values.put(StoreEntry.callbackOf(entry).getEndpoint(), value);
                    if (debug) {
                        break;
                    }
                }
                // Commit and close finish before any callback runs, so callbacks never run while
                // the session is open.
                session.commit();
            } finally {
                session.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        for (StoreEntry<?> entry : entries) {
            applyValue(values.get(StoreEntry.callbackOf(entry).getEndpoint()), entry);
            if (debug) {
                break;
            }
        }
    }

    /**
     * A null raw value skips parsing and calls handleResult with null. A JSON or number parse
     * failure is logged with the entry's key and handleResult is not called, so that callback
     * keeps its prior state; other exceptions reach the caller.
     */
    private <T> void applyValue(String rawValue, StoreEntry<T> entry) {

        try {
            T value = null;
            if (rawValue != null) {
                value = StoreEntry.parserOf(entry).parse(rawValue);
            }
            StoreEntry.callbackOf(entry).handleResult(value);
        } catch (JSONException e) {
            Log.error(tag, strings[2] + StoreEntry.callbackOf(entry).getEndpoint(), e);
        } catch (NumberFormatException e) {
            Log.error(tag, strings[1] + StoreEntry.callbackOf(entry).getEndpoint(), e);
        }
    }

    final void saveAll() {
        boolean debug = DebugFlags.enabled;
        // Nothing is written while disabled or while the context state reports not enabled.
        if (disabled || !apptimizeContext.getState().isEnabled()) {
            return;
        }

        Map<String,String> values = new HashMap<>();
        // Values are read under the owner's lock so the snapshot is taken in one piece; the disk
        // writes below happen after the lock is released.
        synchronized (owner) {
            for (StoreEntry<?> entry : this.entries) {
                // A cleared callback maps to null, which becomes a remove for that key below.
                if (StoreEntry.callbackOf(entry).isCleared()) {
                    values.put(StoreEntry.callbackOf(entry).getEndpoint(), null);
                    if (!debug) {
                        continue;
                    }
                }
                try {
                    // The stored form is the config's toString; for ConfigFetcher that is the
                    // settings JSON text. A null config also leads to removal.
                    Object value = StoreEntry.callbackOf(entry).getConfig();
                    if (value == null) {
                        values.put(StoreEntry.callbackOf(entry).getEndpoint(), null);
                        if (debug) {
                            values.put(StoreEntry.callbackOf(entry).getEndpoint(), value.toString());
                        }
                    } else {
                        values.put(StoreEntry.callbackOf(entry).getEndpoint(), value.toString());
                    }
                } catch (JSONException e) {
                    Log.error(tag, strings[0] + StoreEntry.callbackOf(entry).getEndpoint(), e);
                    apptimizeContext.getEvents().dispatch(EventType.SAVE_FAILED, new ErrorInfoMap(this, entry, e));
                }
                if (debug) {
                    break;
                }
            }
        }

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter editor = storeProvider.getStore().openWriter();
            try {
                for (Map.Entry<String,String> entry : values.entrySet()) {
                    if (entry.getValue() != null) {
                        editor.putString(entry.getKey(), entry.getValue());
                        if (debug) {
                            editor.remove(entry.getKey());
                        }
                    } else {
                        editor.remove(entry.getKey());
                    }
                    if (debug) {
                        break;
                    }
                }
                // markSaved runs only after commit returns; if commit throws, the owner is not
                // marked, though the writer is still closed.
                editor.commit();
                owner.markSaved();
            } finally {
                editor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Deletes one key right away in its own writer; it ignores the disabled flag and does not mark
     * the owner saved.
     */
    public void remove(String key) {
        if (!apptimizeContext.getState().isEnabled()) {
            return;
        }

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter editor = storeProvider.getStore().openWriter();
            try {
                editor.remove(key);
                editor.commit();
            } finally {
                editor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public void scheduleSave(long delay) {
        if (!apptimizeContext.getState().isEnabled()) {
            return;
        }

        // The delay goes to the scheduler made in the constructor.
        saveScheduler.scheduleEarlier(delay);
    }

    public void saveSoon() {
        scheduleSave(2000);
    }

    public void disable() {
        disabled = true;
    }

    private static final String[] strings;
    // String table, each entry XOR-decoded with a five-value key
    static {
        String[] encoded = {"", "", ""};
        int[] key = {99, 32, 39, 115, 3};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }

}
