/*
 * Record of type MINIMAL, built through DefaultMinimalRecordBuilder. Its fillJson adds nothing to
 * the JSON object it is given.
 */
package com.apptimize;

import org.json.JSONObject;

class MinimalRecord
extends DebugFlags {
    public static MinimalRecordBuilder<?> create() {
        return new DefaultMinimalRecordBuilder(RecordType.MINIMAL);
    }

    protected MinimalRecord(MinimalRecordBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(JSONObject json) {
    }
}
