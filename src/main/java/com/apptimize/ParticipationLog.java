/*
 * Keeps two maps keyed by enrollment id, guarded by this object's lock: the time of the last
 * participation and the last phase. update prunes both maps to the user's current enrollments, and
 * recordParticipation stamps the current time.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Participation log: when each enrollment last took part, and in which phase.
 */
final class ParticipationLog {
    private final Map<Long, Long> participationLog = new HashMap<>();
    private final Map<Long, Integer> phases = new HashMap<>();

    synchronized void update(UserState state) {
        participationLog.keySet().retainAll(state.getEnrollmentIdsByKey().values());
        // Pruned against the already pruned log, so both maps end up with the same keys.
        phases.keySet().retainAll(participationLog.keySet());
    }

    synchronized boolean recordParticipation(long enrollmentId, int phase) {
        participationLog.put(enrollmentId, System.currentTimeMillis());
        Integer previous = phases.put(enrollmentId, phase);
        // True when the enrollment is new or its phase changed. For example, recording phase 2
        // twice gives true, then false.
        return previous == null || previous != phase;
    }

    synchronized Map<Long, Long> getParticipationLog() {
        // Returns a copy, so later changes do not show through to the caller.
        return new HashMap<>(participationLog);
    }

    synchronized boolean getParticipationState(Long enrollmentId) {
        return participationLog.containsKey(enrollmentId);
    }
}
