/*
 * Groups a user's experiment state in final fields: config snapshot, customer user id, enrollment
 * ids by key, active and fallback values, and active tests. diff and getVariantsEnrolledBy both
 * see the tests as variants keyed by variant id. Getters return the stored collections themselves,
 * so changes to them show through every holder.
 */
package com.apptimize;

import java.util.Collections;
import java.util.LinkedHashMap;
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

    // Tells the callback of the variants only the new state holds, then of those only the old state held.
    static void diff(UserState oldState, UserState newState, DiffCallback callback) {
        Map<Long, ABVariant> before = variantsOf(oldState);
        Map<Long, ABVariant> after = variantsOf(newState);
        // Example: old variant ids {1, 2} and new {2, 3} give enrolled(3), then unenrolled(1);
        // variant 2 causes no call.
        for (Map.Entry<Long, ABVariant> entry : after.entrySet()) {
            if (!before.containsKey(entry.getKey())) {
                callback.enrolled(entry.getValue());
            }
        }
        for (Map.Entry<Long, ABVariant> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                callback.unenrolled(entry.getValue());
            }
        }
    }

    /**
     * Each active test must be an ABVariant, or the cast throws ClassCastException. Order follows
     * activeTests; two tests with the same variant id leave the later one under that key, at the
     * earlier position.
     */
    private static Map<Long, ABVariant> variantsOf(UserState state) {
        Map<Long, ABVariant> variants = new LinkedHashMap<>();
        // A null state gives an empty map, so diff(null, s) reports every variant of s as enrolled
        // and diff(s, null) every one as unenrolled.
        if (state != null) {
            for (ABTest test : state.activeTests) {
                variants.put(((ABVariant) test).getVariantId(), (ABVariant) test);
            }
        }
        return variants;
    }

    Iterable<ABVariant> getVariantsEnrolledBy(String customerUserId) {
        // Returns variants only when DeviceIdentity.matches accepts the given id against the
        // stored one; otherwise an empty list.
        return DeviceIdentity.matches(customerUserId, this.customerUserId) ? variantsOf(this).values()
                : Collections.<ABVariant>emptyList();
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
