/*
 * Record of type TIMING that copies a start time, end time and elapsed value from its builder and
 * writes those three longs to the JSON. Its writeExtras adds nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimingRecord
extends DebugFlags {
    private long startTime;
    private long endTime;
    private long elapsed;

    public static TimingRecordBuilder<?> create() {
        return new DefaultTimingRecordBuilder(RecordType.TIMING);
    }

    protected TimingRecord(TimingRecordBuilder<?> builder) {
        super(builder);
        this.startTime = TimingRecordBuilder.startTimeOf(builder);
        this.endTime = TimingRecordBuilder.endTimeOf(builder);
        // elapsed is taken as the builder gives it; it is not worked out from endTime minus
        // startTime here.
        this.elapsed = TimingRecordBuilder.elapsedOf(builder);
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put("", this.startTime);
        json.put("", this.endTime);
        json.put("", this.elapsed);
    }

    @Override
    protected void writeExtras(JSONObject json) {
    }
}
