package com.apptimize;

import java.util.List;
import java.util.Map;

final class UserState {
    private final ExperimentSnapshot snapshot;
    private final String customerUserId;
    private final Map<String, Long> enrollmentIdsByKey;
    private final Map<String, FlaggedValue> activeValues;
    private final Map<String, FlaggedValue> fallbackValues;
    private final List<ABTest> activeTests;

    UserState(ExperimentSnapshot snapshot, String customerUserId, Map<String, Long> enrollmentIdsByKey,
              Map<String, FlaggedValue> activeValues, Map<String, FlaggedValue> fallbackValues,
              List<ABTest> activeTests) {
        this.snapshot = snapshot;
        this.customerUserId = customerUserId;
        this.enrollmentIdsByKey = enrollmentIdsByKey;
        this.activeValues = activeValues;
        this.fallbackValues = fallbackValues;
        this.activeTests = activeTests;
    }

    static void diff(UserState oldState, UserState newState, DiffCallback callback) {
        throw new UnsupportedOperationException();
    }

    Iterable<ABVariant> getVariantsEnrolledBy(String customerUserId) {
        throw new UnsupportedOperationException();
    }

    ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    String getCustomerUserId() {
        return customerUserId;
    }

    Map<String, Long> getEnrollmentIdsByKey() {
        return enrollmentIdsByKey;
    }

    Map<String, FlaggedValue> getActiveValues() {
        return activeValues;
    }

    Map<String, FlaggedValue> getFallbackValues() {
        return fallbackValues;
    }

    List<ABTest> getActiveTests() {
        return activeTests;
    }
}
