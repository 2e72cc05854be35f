/*
 * Fills a map payload with a value check's key, visitor id, parameters as Arrays.toString text,
 * the value and the real value.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

final class ValueCheckPayload extends HashMap<String, Object> {
    ValueCheckPayload(MessengerServiceClient client, String visitorId, String key, Object[] params, long value, long realValue) {
        put("", key);
        put("", visitorId);
        put("", Arrays.toString(params));
        put("", value);
        put("", realValue);
    }
}
