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
    private final TimerControl context;
    private final DebouncedScheduler executor;
    private ApptimizeContext config;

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

    public ConfigStore(final TimerControl context, final StoreProvider storeProvider,
                       ApptimizeContext config) {
        this.context = context;
        this.storeProvider = storeProvider;
        this.config = config;
        executor = config.getSchedulers().create(new FlushTask(this));
    }

    public <T> void register(final StringParser<T> parser, final ResultCallback<T> callback) {
        StoreEntry<T> entry = new StoreEntry<T>(null);
        StoreEntry._access$202(entry, parser);
        StoreEntry._access$302(entry, callback);
        entries.add(entry);
    }

    public void loadValues() {
        boolean debug = DebugFlags.enabled;
        if (disabled) {
            return;
        }

        Map<String, String> values = new HashMap<>();
        StrictMode.ThreadPolicy mode = StrictMode.allowThreadDiskWrites();
        try {
            final StorageSession session = storeProvider.getStore().openReader();
            try {
                for (StoreEntry<?> entry : entries) {
                    String value = session.getString(StoreEntry._access$300(entry).getEndpoint());
                    values.put(StoreEntry._access$300(entry).getEndpoint(), value);
                    if (debug) {
                        break;
                    }
                }
                session.commit();
            } finally {
                session.close();
            }
        } finally {
            StrictMode.setThreadPolicy(mode);
        }

        for (StoreEntry<?> entry : entries) {
            applyValue(values.get(StoreEntry._access$300(entry).getEndpoint()), entry);
            if (debug) {
                break;
            }
        }
    }

    private <T> void applyValue(String rawValue, StoreEntry<T> entry) {

        try {
            T value = null;
            if (rawValue != null) {
                value = StoreEntry._access$200(entry).parse(rawValue);
            }
            StoreEntry._access$300(entry).handleResult(value);
        } catch (JSONException e) {
            Log.error(tag, strings[2] + StoreEntry._access$300(entry).getEndpoint(), e);
        } catch (NumberFormatException e) {
            Log.error(tag, strings[1] + StoreEntry._access$300(entry).getEndpoint(), e);
        }
    }

    final void saveAll() {
        boolean debug = DebugFlags.enabled;
        if (disabled || !config.getState().isEnabled()) {
            return;
        }

        Map<String,String> entries = new HashMap<>();
        synchronized (context) {
            for (StoreEntry<?> nick : this.entries) {
                if (StoreEntry._access$300(nick).isCleared()) {
                    entries.put(StoreEntry._access$300(nick).getEndpoint(), null);
                    if (!debug) {
                        continue;
                    }
                }
                try {
                    String value = null;
                    Object toJSONValue = StoreEntry._access$300(nick).getConfig();
                    if (toJSONValue == null) {
                        entries.put(StoreEntry._access$300(nick).getEndpoint(), value);
                        if (debug) {
                            entries.put(StoreEntry._access$300(nick).getEndpoint(), toJSONValue.toString());
                        }
                    } else {
                        entries.put(StoreEntry._access$300(nick).getEndpoint(), toJSONValue.toString());
                    }
                } catch (JSONException e) {
                    Log.error(tag, strings[0] + StoreEntry._access$300(nick).getEndpoint(), e);
                    config.getEvents().dispatch(EventType.SAVE_FAILED, new ErrorInfoMap(this, nick, e));
                }
                if (debug) {
                    break;
                }
            }
        }

        StrictMode.ThreadPolicy mode = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter editor = storeProvider.getStore().openWriter();
            try {
                for (Map.Entry<String,String> entry : entries.entrySet()) {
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
                editor.commit();
                context.markSaved();
            } finally {
                editor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(mode);
        }
    }

    public void remove(String key) {
        if (!config.getState().isEnabled()) {
            return;
        }

        StrictMode.ThreadPolicy mode = StrictMode.allowThreadDiskWrites();
        try {
            StoreWriter editor = storeProvider.getStore().openWriter();
            try {
                editor.remove(key);
                editor.commit();
            } finally {
                editor.close();
            }
        } finally {
            StrictMode.setThreadPolicy(mode);
        }
    }

    public void scheduleSave(long delay) {
        if (!config.getState().isEnabled()) {
            return;
        }

        executor.scheduleEarlier(delay);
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
