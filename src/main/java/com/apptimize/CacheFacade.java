package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Results not yet uploaded: the runs and the named value buckets, with a sequence number that grows on each change.
 */
final class CacheFacade {
    private long sequence;
    private long lastUploadedSequence;
    private Set<Long> runs = new HashSet<>();
    private Map<String, Double> values = new HashMap<>();

    synchronized ResultSet getPendingResults() {
        return new ResultSet(sequence, new HashSet<>(runs), new HashMap<>(values));
    }

    synchronized long getLastUploadedSequence() {
        return lastUploadedSequence;
    }

    synchronized void storeResults(Set<Long> runs, Map<String, Double> values) {
        if (!runs.equals(this.runs) || !values.equals(this.values)) {
            this.runs = new HashSet<>(runs);
            this.values = new HashMap<>(values);
            sequence++;
        }
    }

    synchronized void clearRun(long enrollmentId) {
        if (runs.remove(enrollmentId)) {
            sequence++;
        }
    }

    synchronized void recordValue(String name, double value) {
        Double total = values.get(name);
        values.put(name, total == null ? value : total + value);
        sequence++;
    }

    void addAmount(String name, double amount) {
        recordValue(name, amount);
    }

    synchronized void markUploaded(ResultSet results) {
        lastUploadedSequence = Math.max(lastUploadedSequence, results.getSequence());
    }

    void shutdown() {
    }
}
