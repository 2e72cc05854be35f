/*
 * A map payload put together from a name and a value string.
 */
package com.apptimize;

import java.util.HashMap;

final class ValueUpdatePayload extends HashMap<String, Object> {
    ValueUpdatePayload(ValueUpdater updater, String name, String value) {
        put("", name);
        put("", value);
    }
}
