/*
 * Immutable holder of a sequence number, a set of runs and named double values; the collections
 * are kept as passed, so later changes by the caller show through.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

final class ResultSet {
    private final long sequence;
    private final Set<Long> runs;
    private final Map<String, Double> values;

    ResultSet(long sequence, Set<Long> runs, Map<String, Double> values) {
        this.sequence = sequence;
        this.runs = runs;
        this.values = values;
    }

    long getSequence() {
        return sequence;
    }

    Set<Long> getRuns() {
        return runs;
    }

    Map<String, Double> getValues() {
        return values;
    }
}
