/*
 * Keeps the pending results as a set of run ids plus running totals by name, all changed under the
 * object lock, and schedules a save through the inherited store after each change.
 * getPendingResults hands out a copy tagged with the current sequence; markUploaded, given such a
 * copy, removes the runs it names and subtracts the amounts it carried, so anything recorded in
 * between stays. getConfig writes the saved array and handleResult reads it back in the same
 * layout.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results not yet uploaded: the runs and the named value buckets, with a sequence number that grows on each change,
 * kept through a {@link ConfigStore}. An upload takes away what it carried; the values are changed only by recording
 * and upload.
 */
final class CacheFacade extends ResultCallback.Stored<JSONArray> {
    /**
     * Raised by one on each change; a ResultSet carries it so markUploaded can move
     * lastUploadedSequence forward.
     */
    private long sequence;
    /**
     * Only grows: markUploaded keeps the larger of it and the set's sequence, so an older set
     * marked late cannot move it back.
     */
    private long lastUploadedSequence;
    private Set<Long> runs = new HashSet<>();
    private final Map<String, Double> values = new HashMap<>();

    CacheFacade(PersistentStorage storage, ApptimizeContext context) {
        super(ConfigStore.arrayValues, storage, context);
        start();
    }

    synchronized ResultSet getPendingResults() {
        // Copies the set and the map so the snapshot is unaffected by later recording or by
        // markUploaded.
        return new ResultSet(sequence, new HashSet<>(runs), new HashMap<>(values));
    }

    synchronized long getLastUploadedSequence() {
        return lastUploadedSequence;
    }

    /**
     * Replaces the runs with a copy of the given set only when the two differ, so storing an equal
     * set again neither raises the sequence nor schedules a save.
     */
    synchronized void storeResults(Set<Long> runs, Map<String, Double> values) {
        if (!runs.equals(this.runs)) {
            this.runs = new HashSet<>(runs);
            changed();
        }
    }

    /**
     * An id that is not present changes nothing, not even the sequence.
     */
    synchronized void clearRun(long enrollmentId) {
        if (runs.remove(enrollmentId)) {
            changed();
        }
    }

    /**
     * Adds to the total for the name, starting it at the value when absent: recording 2.5 and then
     * 1.0 under one name leaves 3.5. Each call counts as a change, even with a value of zero.
     */
    synchronized void recordValue(String name, double value) {
        Double total = values.get(name);
        values.put(name, total == null ? value : total + value);
        changed();
    }

    void addAmount(String name, double amount) {
        recordValue(name, amount);
    }

    /**
     * Subtracts rather than clears: a total of 3.5 with 2.5 uploaded leaves 1.0, and a total that
     * reaches exactly 0 is removed. A name missing here counts as 0 and so comes back as the
     * negated amount. The sequence is not raised, but a save is still scheduled.
     */
    synchronized void markUploaded(ResultSet results) {
        lastUploadedSequence = Math.max(lastUploadedSequence, results.getSequence());
        runs.removeAll(results.getRuns());
        for (Map.Entry<String, Double> uploaded : results.getValues().entrySet()) {
            Double total = values.get(uploaded.getKey());
            double rest = (total == null ? 0 : total) - uploaded.getValue();
            if (rest == 0) {
                values.remove(uploaded.getKey());
            } else {
                values.put(uploaded.getKey(), rest);
            }
        }
        store.saveSoon();
    }

    void shutdown() {
        stop();
    }

    /**
     * Every caller is synchronized, so the caller's lock keeps the increment atomic.
     */
    private void changed() {
        sequence++;
        store.saveSoon();
    }

    @Override
    String getEndpoint() {
        return CacheFacade.class.getSimpleName();
    }

    /**
     * Index 0 is the sequence, 1 the last uploaded sequence, 2 the run ids and 3 the totals by
     * name; handleResult reads the same indexes.
     */
    @Override
    synchronized JSONArray getConfig() {
        return new JSONArray().put(sequence).put(lastUploadedSequence).put(new JSONArray(runs))
                .put(new JSONObject(values));
    }

    /**
     * A null array leaves the state as it is. Restored runs and totals are merged into what is
     * already in memory, and the fields are assigned as reading proceeds, so a JSONException
     * part-way leaves the sequences set but the runs or totals only partly restored.
     */
    @Override
    synchronized void handleResult(JSONArray stored) throws JSONException {
        if (stored == null) {
            return;
        }
        sequence = stored.getLong(0);
        lastUploadedSequence = stored.getLong(1);
        JSONArray storedRuns = stored.getJSONArray(2);
        for (int i = 0; i < storedRuns.length(); i++) {
            runs.add(storedRuns.getLong(i));
        }
        JSONObject storedValues = stored.getJSONObject(3);
        for (Iterator<String> names = storedValues.keys(); names.hasNext(); ) {
            String name = names.next();
            values.put(name, storedValues.getDouble(name));
        }
    }
}
