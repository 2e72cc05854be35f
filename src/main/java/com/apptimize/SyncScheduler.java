package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Flushes the reporting session soon after a change, and uploads pending data on a worker thread.
 */
final class SyncScheduler implements SyncHandler {
    final Reporter session;
    private final DebouncedScheduler flush;
    private ApptimizeConfig config;
    private boolean stopped;

    SyncScheduler(ApptimizeContext context) {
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
            BackgroundExecutor.service.execute(config::uploadPendingData);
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
        throw new UnsupportedOperationException();
    }
}
