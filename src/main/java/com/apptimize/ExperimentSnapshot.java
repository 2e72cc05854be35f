package com.apptimize;

import java.util.HashSet;
import java.util.Set;

final class ExperimentSnapshot {
    private final ExperimentState state;
    private final Set<Long> enrollmentIds;
    private final int runCountFilter;
    private final long runCountWindow;
    private final Long createdAt;

    ExperimentSnapshot(ExperimentState state, Set<Long> enrollmentIds, int runCountFilter, long runCountWindow,
                       Long createdAt) {
        this.state = state;
        this.enrollmentIds = new HashSet<>(enrollmentIds);
        this.runCountFilter = runCountFilter;
        this.runCountWindow = runCountWindow;
        this.createdAt = createdAt;
    }

    ExperimentState getState() {
        return state;
    }

    Set<Long> getEnrollmentIds() {
        return new HashSet<>(enrollmentIds);
    }

    Long getCreatedAt() {
        return createdAt;
    }

    ExperimentSnapshot withEnrollmentIds(Set<Long> ids) {
        return new ExperimentSnapshot(state, ids, runCountFilter, runCountWindow, createdAt);
    }

    ExperimentSnapshot withRunCountFilter(int filter, long window) {
        return new ExperimentSnapshot(state, enrollmentIds, filter, window, createdAt);
    }
}
