package com.apptimize;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Enrollment and event reports waiting for upload.
 */
final class EventReporter2 {
    final ApptimizeContext environment;
    EntryUploader remoteStore;
    private final List<EnrollmentRecord> pendingEnrollments = new ArrayList<>();

    EventReporter2(ApptimizeContext environment) {
        this.environment = environment;
    }

    synchronized void reportEnrollment(EnrollmentRecord record) {
        pendingEnrollments.add(record);
    }

    void reportEnrollments(Set<Long> enrolledIds, List<EnrollmentRecord> records) {
        throw new UnsupportedOperationException();
    }

    void reportEnrollmentsForVersion(int version, Set<Long> enrolledIds, List<EnrollmentRecord> records) {
        throw new UnsupportedOperationException();
    }

    synchronized boolean hasPendingData() {
        return !pendingEnrollments.isEmpty();
    }

    synchronized List<EnrollmentRecord> getPendingEnrollments() {
        return new ArrayList<>(pendingEnrollments);
    }

    synchronized void onUploaded(List<EnrollmentRecord> uploaded, HttpURLConnection connection) {
        pendingEnrollments.removeAll(uploaded);
    }

    void trackEvent(String name, ApptimizeKeyed type, Map<String, Object> properties) {
        throw new UnsupportedOperationException();
    }

    void setCustomValues(String name, Map<String, Object> values) {
        throw new UnsupportedOperationException();
    }

    void setAttributes(List<AttributeMap> attributes) {
        throw new UnsupportedOperationException();
    }

    void addAttributes(List<AttributeMap> attributes) {
        throw new UnsupportedOperationException();
    }

    void setCustomerUserId(String customerUserId) {
        throw new UnsupportedOperationException();
    }

    void shutdown() {
    }
}
