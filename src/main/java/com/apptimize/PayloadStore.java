/*
 * Keeps an insertion-ordered, duplicate-free set of string-keyed maps, loads and saves it through
 * a ConfigStore, and reports additions through an EventLogger. The constructor registers a
 * listener with the config store, builds the logger, then calls start to load values. Entries
 * arrive as JSON objects through addJsonEntry, and each new one is logged together with an
 * Adler-32 checksum over all entries. getElapsed returns that same checksum. Methods that read or
 * change the set are synchronized on the store, and stop and reset call the reporter's checkThread
 * before doing anything else.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadStore
implements TimerControl {
    private static final String logTag;
    private static final String[] keys;
    private ConfigStore configStore;
    /**
     * Maps equal by Map.equals are stored once, and the insertion order drives both the checksum
     * and the JSON array.
     */
    private LinkedHashSet<Map<String, Object>> entries = new LinkedHashSet<>();
    private ApptimizeContext context;
    /**
     * Left null when the handler method lookup in the constructor fails.
     */
    private EventLogger sender;

    public PayloadStore(PersistentStorage storage, ApptimizeContext apptimizeContext) {
        this.configStore = new ConfigStore(this, storage, apptimizeContext);
        this.context = apptimizeContext;
        // The listener is registered before start() loads values below, so it is already in place
        // when loading happens.
        this.configStore.register(ConfigStore.arrayValues, new EntriesLoadedListener(this));
        try {
            // Finds a declared PayloadStore method that takes a Map by reflection and binds it as
            // the handler for keys[1]. getDeclaredMethod throws NoSuchMethodException if no such
            // method exists.
            this.sender = new EventLoggerBuilder(this).withHandler(keys[1], PayloadStore.class.getDeclaredMethod("", Map.class)).build(apptimizeContext.getReporter());
        }
        catch (NoSuchMethodException noSuchMethodException) {
            Logger.errorWithCause(logTag, keys[2], noSuchMethodException);
        }
        // Loading runs last, after configStore, context and sender have all been assigned.
        this.start();
    }

    /**
     * Builds a fresh set and swaps it in at the end, so it replaces any entries added earlier
     * instead of merging with them. A JSONException from an element that is not an object leaves
     * the old set in place.
     */
    private synchronized void loadEntries(JSONArray array) throws JSONException {
        boolean debug = DebugFlags.flag;
        LinkedHashSet set = new LinkedHashSet<>();
        int index = 0;
        while (index < array.length()) {
            // checkedMap is given String.class, which matches the String-keyed map type held in
            // entries.
            set.add(DeviceIdentity.checkedMap(JsonValues.toMap(array.getJSONObject(index)), String.class));
            ++index;
            if (debug) break;
        }
        this.entries = set;
    }

    @Override
    public synchronized long getElapsed() {
        boolean debug = DebugFlags.flag;
        // The result is an Adler-32 checksum of the entries, not a time. Each entry's map checksum
        // is fed in set order, so the same maps in a different order give a different value. With
        // no entries, it returns the initial Adler-32 value, 1.
        Adler32 adler32 = new Adler32();
        for (Map entry : this.entries) {
            CryptoUtil.updateChecksum(adler32, CryptoUtil.checksumMap(entry));
            if (debug) break;
        }
        return adler32.getValue();
    }

    @Override
    public void stop() {
        // checkThread runs before any other work here and in reset.
        this.context.getReporter().checkThread();
        this.configStore.saveSoon();
    }

    @Override
    public void reset() {
        this.context.getReporter().checkThread();
        // Records the current checksum of all entries through the sender.
        this.sender.recordValue(this.getElapsed());
    }

    @Override
    public synchronized void start() {
        this.configStore.loadValues();
    }

    final synchronized JSONArray toJsonArray() {
        boolean debug = DebugFlags.flag;
        JSONArray array = new JSONArray();
        // Each map becomes one JSONObject, in the set's insertion order.
        for (Map entry : this.entries) {
            array.put(new JSONObject(entry));
            if (debug) break;
        }
        return array;
    }

    public synchronized void addJsonEntry(JSONObject object) {
        try {
            this.addEntry(JsonValues.toMap(object));
        }
        catch (JSONException jsonException) {
            // A map that cannot be converted is not added: a warning is logged and PARSE_ERROR is
            // dispatched with null data.
            Logger.warn(logTag, keys[0]);
            this.context.getEvents().dispatch(EventType.PARSE_ERROR, null);
        }
    }

    private synchronized void addEntry(Map<Object, Object> map) {
        // add returns false for a map equal to one already held, so duplicates are neither stored
        // nor logged. The logged checksum is computed after the add, so it already includes the
        // new entry.
        if (this.entries.add(DeviceIdentity.checkedMap(map, String.class))) {
            this.sender.logEvent(keys[3], this.getElapsed(), map);
        }
    }

    public synchronized List<Map<String, Object>> getEntries() {
        // Returns a copy, so callers can change the list without affecting the store.
        return new ArrayList<>(this.entries);
    }

    /**
     * Static bridge that lets other classes in the package reach the private loadEntries.
     */
    static void loadStoredEntries(PayloadStore store, JSONArray array) throws JSONException {
        store.loadEntries(array);
    }

    static {
        // Each of the four strings is decoded on its own once at class load. The key position
        // restarts at zero for every string.
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;
            // XOR each character with a rotating five-value key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 56;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 126;
                        break;
                    default:
                        key = 50;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        keys = decoded;
        logTag = PayloadStore.class.getSimpleName();
    }
}
