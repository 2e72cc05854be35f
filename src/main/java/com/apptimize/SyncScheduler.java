/*
 * schedule pulls the debounced session flush forward, while syncNow hands uploadPendingData to the
 * background executor. Both do nothing after stop, and syncNow also waits until attach has
 * supplied the config. upload builds one JSON batch from the device id, snapshot version, results,
 * runs, enrollments, settings, attributes and pending reports. It offers that batch to each URL in
 * order and stops at the first one that accepts it.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flushes the cross-process reporting session soon after a change, and uploads pending data on a worker thread, one
 * upload at a time, to the first upload URL that takes it.
 */
final class SyncScheduler implements SyncHandler {
    static final String TAG = SyncScheduler.class.getSimpleName();

    final Reporter session;
    private final DebouncedScheduler flush;
    final ApiClient client;
    /**
     * A lock separate from the instance lock, held around each upload, so two background syncs
     * never upload at once and schedule and syncNow never wait on the network.
     */
    private final Object uploading = new Object();
    private ApptimizeConfig config;
    /**
     * Set by stop and never cleared, so a stopped scheduler stays stopped.
     */
    private boolean stopped;

    SyncScheduler(ApptimizeContext context, ApiClient client) {
        this.client = client;
        session = context.getReporter();
        flush = context.getSchedulers().create(new FlushSessionTask(this, context));
    }

    synchronized void attach(ApptimizeConfig config) {
        this.config = config;
    }

    synchronized void schedule() {
        if (!stopped) {
            flush.scheduleEarlier(2000);
        }
    }

    synchronized void syncNow() {
        if (!stopped && config != null) {
            // The sync runs off the caller's thread, and the instance lock is released before the
            // upload starts.
            BackgroundExecutor.service.execute(this::sync);
        }
    }

    private void sync() {
        synchronized (uploading) {
            config.uploadPendingData();
        }
    }

    @Override
    public void requestSync() {
        syncNow();
    }

    synchronized void stop() {
        stopped = true;
    }

    HttpURLConnection upload(List urls, ExperimentSnapshot snapshot, ResultSet results, Map<String, Object> settings,
                             Map<String, Object> attributes, long lastUploaded, List<EnrollmentRecord> enrollments,
                             UserState userState) {
        JSONArray reports = config.eventReporter.getPendingReports();
        // With nothing new to send, it returns null without contacting any URL. Nothing is new
        // when the results are no newer than lastUploaded, there are no enrollments and there are
        // no pending reports. Example: sequence 7 with lastUploaded 7, no enrollments and no
        // reports skips the upload.
        if (results.getSequence() <= lastUploaded && enrollments.isEmpty() && reports == null) {
            return null;
        }
        JSONArray enrolled = new JSONArray();
        for (EnrollmentRecord record : enrollments) {
            // Each enrollment becomes a three-element array of id, cycle and phase.
            enrolled.put(new JSONArray().put(record.enrollmentId).put(record.cycle).put(record.phase));
        }
        // The order of the puts fixes each field's position in the batch array.
        BatchUploader batch = new BatchUploader(client, new JSONArray().put(DeviceIdentity.getId())
                .put(snapshot.getState().getVersion()).put(new JSONObject(results.getValues()))
                .put(new JSONArray(results.getRuns())).put(enrolled).put(named(settings))
                .put(named(attributes)).put(reports));
        for (Object url : urls) {
            try {
                // TaskRunner runs the upload on this thread and logs any throwable, so a failing
                // URL falls through to the next one.
                TaskRunner.execute(TAG, new UploadTask(batch, new URI((String) url), (int) results.getSequence()));
            } catch (URISyntaxException e) {
                // A malformed URL is logged and skipped.
                Logger.warn(TAG, (String) url, e);
            }
            // A non-null accepted connection marks success, and the remaining URLs are not tried.
            if (batch.accepted != null) {
                return batch.accepted;
            }
        }
        // Null when every URL failed or the list was empty.
        return null;
    }

    // A JSON object has no place for the null name that a setting or attribute may carry.
    private static JSONObject named(Map<String, Object> values) {
        Map<String, Object> named = new HashMap<>(values);
        named.remove(null);
        return new JSONObject(named);
    }
}
