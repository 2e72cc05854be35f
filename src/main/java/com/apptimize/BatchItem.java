/*
 * A JSON object for one batch entry that holds the result id under a single key; org.json's put
 * with a null id removes the key, so a null id leaves the object empty.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class BatchItem extends JSONObject {
    BatchItem(EventReporter reporter, Long resultId, TrackedItem item, EvalContext context) throws JSONException {
        put("", resultId);
    }
}
