/*
 * Keeps the upload state: enrollment records not yet sent, the ids already reported, user
 * attributes, a customer user id, and the batch of entries last handed out. Enrollment and
 * attribute methods hold the object's lock. Tracked events and post-upload work go to TaskRunner
 * as AddEntryTask and PostEntriesTask. The expected order is getPendingReports to capture a batch,
 * then onUploaded with the records sent, which drops them and posts that batch.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Enrollment and event reports waiting for upload: enrollments in memory (the engine reports them again at each
 * start), tracked events as record entries in the {@link EntryUploader}.
 */
final class PendingReports {
    static final String TAG = PendingReports.class.getSimpleName();

    final ApptimizeContext environment;
    final EntryUploader remoteStore;
    private final List<EnrollmentRecord> pendingEnrollments = new ArrayList<>();
    private final Set<Long> reported = new HashSet<>();
    private final List<AttributeMap> attributes = new ArrayList<>();
    private List<JSONObject> posted = new ArrayList<>();
    private int reportedVersion;
    private String customerUserId;

    PendingReports(ApptimizeContext environment, PersistentStorage storage) {
        this.environment = environment;
        remoteStore = new EntryUploader(this, storage);
    }

    synchronized void reportEnrollment(EnrollmentRecord record) {
        // The record is always queued, even if this id was reported before. The id is recorded so
        // that later batch reports skip it.
        reported.add(record.enrollmentId);
        pendingEnrollments.add(record);
    }

    synchronized void reportEnrollments(Set<Long> enrolledIds, List<EnrollmentRecord> records) {
        // Ids no longer enrolled are forgotten first, so an id that leaves and later returns is
        // reported again.
        reported.retainAll(enrolledIds);
        for (EnrollmentRecord record : records) {
            // add returns false for ids already reported, which skips them. For example, with
            // reported {1,2}, enrolled {2,3} and records for 2 and 3, only 3 is queued.
            if (reported.add(record.enrollmentId)) {
                pendingEnrollments.add(record);
            }
        }
    }

    synchronized void reportEnrollmentsForVersion(int version, Set<Long> enrolledIds, List<EnrollmentRecord> records) {
        // A new version clears the reported ids, so each record with a distinct id is queued
        // again.
        if (version != reportedVersion) {
            reportedVersion = version;
            reported.clear();
        }
        reportEnrollments(enrolledIds, records);
    }

    synchronized boolean hasPendingData() {
        // Also counts entries waiting in the uploader, not only enrollments.
        return !pendingEnrollments.isEmpty() || !remoteStore.getEntries().isEmpty();
    }

    synchronized List<EnrollmentRecord> getPendingEnrollments() {
        return new ArrayList<>(pendingEnrollments);
    }

    synchronized JSONArray getPendingReports() {
        // The captured list is kept so onUploaded posts exactly this batch. A later call replaces
        // it.
        posted = remoteStore.getEntries();
        if (posted.isEmpty()) {
            return null;
        }
        // Returns three elements: the customer user id, the attributes as JSON, and the entries.
        // Null means no entries, even if enrollments are pending.
        return new JSONArray().put(customerUserId).put(AttributeMap.listToJson(attributes)).put(new JSONArray(posted));
    }

    void onUploaded(List<EnrollmentRecord> uploaded, HttpURLConnection connection) {
        List<JSONObject> entries;
        synchronized (this) {
            // removeAll matches records by equals, so records reported during the upload stay
            // queued.
            pendingEnrollments.removeAll(uploaded);
            // The batch is taken and reset under the lock. The post itself runs outside it.
            entries = posted;
            posted = new ArrayList<>();
        }
        TaskRunner.execute(TAG, new PostEntriesTask(remoteStore, entries, connection));
    }

    void trackEvent(String name, ApptimizeKeyed type, Map<String, Object> properties) {
        // Session and lifecycle events ask the store to flush now. All other events flush soon.
        boolean ending = type == ApptimizeKeyed.SESSION || type == ApptimizeKeyed.LIFECYCLE;
        add(NamedRecord.create().setName(name).setIdentifier(type).setProperties(properties),
                ending ? EntryStoreFlushing.NOW : EntryStoreFlushing.SOON);
    }

    void setCustomValues(String name, Map<String, Object> values) {
        add(NamedRecord.create().setName(name).setIdentifier(ApptimizeKeyed.STANDARD).setProperties(values),
                EntryStoreFlushing.SOON);
    }

    private void add(BareRecordBuilder<?> entry, EntryStoreFlushing flushing) {
        // Each entry is handed to TaskRunner as an AddEntryTask rather than added inline.
        TaskRunner.execute(TAG, new AddEntryTask(remoteStore, entry, flushing));
    }

    synchronized void setAttributes(List<AttributeMap> attributes) {
        // Replaces the list, unlike addAttributes, which appends.
        this.attributes.clear();
        this.attributes.addAll(attributes);
    }

    synchronized void addAttributes(List<AttributeMap> attributes) {
        this.attributes.addAll(attributes);
    }

    synchronized void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    void shutdown() {
        // Stops only the uploader. Queued enrollments and attributes stay in memory.
        remoteStore.stop();
    }
}
