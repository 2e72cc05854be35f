/*
 * Keeps report entries in memory as JSON objects, mirrored through the inherited store. Entries
 * are added from record builders, copied out for posting, and removed once a post is processed,
 * and each change is followed by a save request or a stop. Reads and additions call start first,
 * under the same lock as the list.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event report entries waiting for upload, kept through a {@link ConfigStore} and loaded at first use.
 */
final class EntryUploader extends ResultCallback.Stored<JSONArray> {
    final PendingReports reports;
    private final List<JSONObject> entries = new ArrayList<>();

    EntryUploader(PendingReports reports, PersistentStorage storage) {
        super(ConfigStore.arrayValues, storage, reports.environment);
        this.reports = reports;
    }

    static void startUploader(EntryUploader uploader) {
        uploader.start();
    }

    static void addPending(EntryUploader uploader, BareRecordBuilder<?> entry, EntryStoreFlushing flushing) {
        uploader.add(PendingReports.TAG, entry, flushing);
    }

    void add(String tag, BareRecordBuilder<?> entry, EntryStoreFlushing flushing) {
        JSONObject json = new JSONObject();
        try {
            // A record that fails to serialize is logged with its type and dropped, so no partial
            // entry is stored.
            entry.build().fillJson(json);
        } catch (JSONException e) {
            Logger.warn(tag, String.valueOf(entry.type), e);
            return;
        }
        synchronized (this) {
            start();
            entries.add(json);
        }
        // NOW calls stop right after the add; SOON only asks the store to save later.
        if (flushing == EntryStoreFlushing.NOW) {
            stop();
        } else {
            store.saveSoon();
        }
    }

    synchronized List<JSONObject> getEntries() {
        start();
        // Returns a copy, so callers can iterate it while the list changes.
        return new ArrayList<>(entries);
    }

    void processResponse(List postedEntries, HttpURLConnection connection) {
        connection.disconnect();
        synchronized (this) {
            // JSONObject keeps Object's identity equality, so only the very objects that
            // getEntries handed out are removed.
            entries.removeAll(postedEntries);
        }
        store.saveSoon();
    }

    @Override
    String getEndpoint() {
        return EntryUploader.class.getSimpleName();
    }

    @Override
    synchronized JSONArray getConfig() {
        // Serializes the current entries as the stored config.
        return new JSONArray(entries);
    }

    @Override
    synchronized void handleResult(JSONArray array) throws JSONException {
        // Stored entries are appended to any already in memory. A null array adds nothing, and an
        // element that is not an object throws JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            entries.add(array.getJSONObject(i));
        }
    }
}
