/*
 * Immutable record, written as a five-element JSON array in this order: config, forced ids,
 * run-count filter, window and creation time. fromJson reads the same array back by position. The
 * with methods return changed copies, and the id set is copied on the way in and out, so callers
 * cannot alter a snapshot's ids.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The config a user is bucketed with, the variants forced for the user, the refresh policy and the creation time.
 */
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

    /**
     * Throws JSONException when a position is missing or of the wrong type. A JSON null at index 4
     * becomes a null creation time.
     */
    static ExperimentSnapshot fromJson(JSONArray json, ApptimizeContext context) throws JSONException, ApiException {
        Set<Long> ids = new HashSet<>();
        JSONArray idsJson = json.getJSONArray(1);
        for (int i = 0; i < idsJson.length(); i++) {
            ids.add(idsJson.getLong(i));
        }
        return new ExperimentSnapshot(ConfigUpdate.parse(json.getJSONObject(0), context), ids, json.getInt(2),
                json.getLong(3), json.isNull(4) ? null : json.getLong(4));
    }

    JSONArray toJson() {
        // state must be a ConfigUpdate for the cast. A null createdAt is written as JSON null, so
        // the array always keeps five positions for fromJson.
        return new JSONArray().put(((ConfigUpdate) state).toJson()).put(new JSONArray(enrollmentIds))
                .put(runCountFilter).put(runCountWindow).put(createdAt == null ? org.json.JSONObject.NULL : createdAt);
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

    /**
     * Keeps the config, the policy and the creation time. refresh uses this to swap in new forced
     * ids.
     */
    ExperimentSnapshot withEnrollmentIds(Set<Long> ids) {
        return new ExperimentSnapshot(state, ids, runCountFilter, runCountWindow, createdAt);
    }

    /**
     * Keeps the forced ids and the creation time and replaces only the run-count filter and
     * window.
     */
    ExperimentSnapshot withRunCountFilter(int filter, long window) {
        return new ExperimentSnapshot(state, enrollmentIds, filter, window, createdAt);
    }
}
