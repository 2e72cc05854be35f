/*
 * Abstract base for records built from a BareRecordBuilder, which subclasses write into a
 * JSONObject through fillJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class DebugFlags {
    static boolean active = false;
    static boolean enabled = false;
    static boolean flag = false;

    protected DebugFlags(BareRecordBuilder<?> builder) {
    }

    protected abstract void fillJson(JSONObject json) throws JSONException;

    /**
     * Optional hook for extra fields; by default it writes nothing.
     */
    protected void writeExtras(JSONObject json) throws JSONException {
    }
}
