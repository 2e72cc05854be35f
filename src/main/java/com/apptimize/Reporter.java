/*
 * Sends event and metric records through a BaseClient that start creates, unless the reporter is
 * passive. logEvent sends straight to the current client, while logEventOnce parks an event, keyed
 * by record and event name, until flush sends it. Visitor managers are kept per record name, and
 * dispatch and dispatchMetric forward messages to the local ApptimizeService.
 */
package com.apptimize;

import android.content.Context;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Reporter {
    static boolean flag = false;
    private static final String TAG = Reporter.class.getSimpleName();

    private final boolean passive;
    private final Map<String, VisitorManager> visitors = new ConcurrentHashMap<>();
    /**
     * Insertion-ordered; a repeated key replaces the stored arguments but keeps the position of
     * its first insertion.
     */
    private final Map<List<String>, Object[]> pending = new LinkedHashMap<>();
    /**
     * Volatile, so the unlocked senders see what start and stop set; they copy it to a local
     * first, so a stop between the null check and the send cannot clear it under them.
     */
    private volatile BaseClient client;

    Reporter(boolean passive) {
        this.passive = passive;
    }

    boolean isPassive() {
        return passive;
    }

    synchronized void start(Context context, ErrorEvent events) {
        // Locked together with stop, so repeated starts create one client until stop clears it; a
        // passive reporter never creates one.
        if (!passive && client == null) {
            client = new MessengerServiceClient(this, context, events);
            client.sendHandshake();
        }
    }

    void register(String recordName, EventLogger logger) {
        // ConcurrentHashMap rejects null keys and values, so a null record name throws; a repeated
        // name replaces the earlier manager.
        visitors.put(recordName, new VisitorManager(logger));
    }

    boolean isReady() {
        return ApptimizeService.local != null;
    }

    void dispatch(Message message) {
        // Dereferences ApptimizeService.local directly, so it throws NullPointerException whenever
        // isReady would return false.
        ApptimizeService.local.handleRequest(message);
    }

    void dispatchMetric(Message message) {
        ApptimizeService.local.handleUpdate(message);
    }

    VisitorManager getVisitorManager(String visitorId) {
        return visitors.get(visitorId);
    }

    boolean filtersNestedCalls() {
        return true;
    }

    void logEvent(String recordName, String eventName, long elapsed, Object[] args) {
        BaseClient current = client;
        if (current != null) {
            current.sendEvent(recordName, eventName, elapsed, args);
        }
    }

    void logEventOnce(String recordName, String eventName, long elapsed, Object[] args) {
        synchronized (pending) {
            // Example: logging (a, x, elapsed 5) and then (a, x, elapsed 9) before a flush leaves
            // one entry, with elapsed 9, in the first entry's place.
            pending.put(Arrays.asList(recordName, eventName), new Object[] {recordName, eventName, elapsed, args});
        }
    }

    void recordValue(String recordName, long value) {
        BaseClient current = client;
        if (current != null) {
            current.sendMetric(recordName, null, value, new Object[0]);
        }
    }

    void flush() {
        List<Object[]> events;
        synchronized (pending) {
            // Takes a snapshot and clears it under the lock, then sends outside the lock; if no
            // client exists at that moment, logEvent discards the drained events.
            events = new ArrayList<>(pending.values());
            pending.clear();
        }
        for (Object[] event : events) {
            logEvent((String) event[0], (String) event[1], (Long) event[2], (Object[]) event[3]);
        }
    }

    void checkThread() {
        if (AppUtils.isMainThread()) {
            Logger.warn(TAG, Thread.currentThread().getName());
        }
    }

    synchronized void stop() {
        if (client != null) {
            client.sendUnregister();
            client.shutdown();
            client = null;
        }
    }

    void report(String tag, String message, String detail) {
        Logger.error(tag, message + detail);
    }
}
