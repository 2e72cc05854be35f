package com.apptimize;

import java.util.HashMap;

final class ValueUpdateTask extends HashMap<String, Object> {
    ValueUpdateTask(ValueUpdater updater, String name, String value) {
        put("", name);
        put("", value);
    }
}
