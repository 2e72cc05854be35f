package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

final class ValueChangeTask extends HashMap<String, Object> {
    ValueChangeTask(MessengerServiceClient client, String visitorId, String key, Object[] params, long value, long realValue) {
        put("", key);
        put("", visitorId);
        put("", Arrays.toString(params));
        put("", value);
        put("", realValue);
    }
}
