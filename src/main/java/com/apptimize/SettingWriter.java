/*
 * A one-entry map from name to value; the config argument is not read here.
 */
package com.apptimize;

import java.util.HashMap;

final class SettingWriter extends HashMap<String, Object> {
    SettingWriter(ApptimizeConfig config, String name, Object value) {
        put(name, value);
    }
}
