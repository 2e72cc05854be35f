/*
 * Record of type BARE, built through DefaultBareRecordBuilder. Its fillJson adds nothing to the
 * JSON object it is given.
 */
package com.apptimize;

import org.json.JSONObject;

class BareRecord
extends DebugFlags {
    public static BareRecordBuilder<?> create() {
        return new DefaultBareRecordBuilder(RecordType.BARE);
    }

    protected BareRecord(BareRecordBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void fillJson(JSONObject json) {
    }
}
