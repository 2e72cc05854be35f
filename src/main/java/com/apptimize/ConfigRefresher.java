/*
 * Serializes configuration fetches with a one-permit semaphore. refresh queues a RetryTask on the
 * background executor; tryLock waits up to five seconds for the permit, runs a UrlFetchTask over
 * the URL list on the calling thread and then releases the permit. onLockFailed sets a flag that
 * the next successful tryLock consumes by queueing one more refresh after its fetch, so several
 * flagged requests lead to a single extra fetch.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fetches the configuration from the server ({@link ApiSettings#baseUrl}), one fetch at a time, and hands it to the
 * {@link ConfigSource}.
 */
final class ConfigRefresher {
    static final String logTag = ConfigRefresher.class.getSimpleName();
    /**
     * How long tryLock waits for a running fetch to finish before it gives up.
     */
    private static final long LOCK_WAIT_MS = 5000;

    final ApptimizeContext environment;
    final ConfigSource configSource;
    private final ApiClient apiClient;
    /**
     * Empty when the settings hold no base URL, otherwise that one URL; its hashCode goes to the
     * fetch task as a string, and an empty list hashes to 1.
     */
    private final List<String> urls;
    /**
     * A single permit, so at most one fetch runs at a time across all threads calling tryLock.
     */
    private final Semaphore lock = new Semaphore(1);
    /**
     * Guarded by this object's monitor, separately from the semaphore.
     */
    private boolean requested;
    Interceptor interceptor;

    ConfigRefresher(ApptimizeContext environment, ConfigSource configSource, ApiClient apiClient) {
        this.environment = environment;
        this.configSource = configSource;
        this.apiClient = apiClient;
        String url = apiClient.settings.baseUrl;
        urls = url == null ? Collections.<String>emptyList() : Collections.singletonList(url);
    }

    void refresh() {
        BackgroundExecutor.service.execute(new RetryTask(this, environment));
    }

    boolean tryLock() {
        try {
            // Returns false both on timeout and on interruption; on interruption the thread's
            // interrupt flag is set again for code further up.
            if (!lock.tryAcquire(LOCK_WAIT_MS, TimeUnit.MILLISECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        try {
            // The finally releases the permit even when the fetch throws; the exception then
            // propagates and the flag check below is skipped.
            new UrlFetchTask(this, urls, apiClient, String.valueOf(urls.hashCode())).run();
        } finally {
            lock.release();
        }
        // Checked after the release, so a flag set during the fetch is still seen; it is cleared
        // before queueing, so each flag produces at most one refresh.
        synchronized (this) {
            if (!requested) {
                return true;
            }
            requested = false;
        }
        refresh();
        return true;
    }

    synchronized void onLockFailed() {
        requested = true;
    }

    void onFinished() {
    }

    /**
     * Counts the metadata latch down only when a config was applied; otherwise the latch count is
     * unchanged.
     */
    static void countDownMetadataLatch(boolean applied) {
        if (applied) {
            Apptimize.metadataLatch.countDown();
        }
    }

    interface Interceptor {
        void process(JSONObject response);

        boolean isHandled();
    }
}
