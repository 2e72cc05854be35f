package com.apptimize;

import java.util.Map;

interface PropertyProvider {
    Object getValue(String key);

    boolean hasKey(String key);

    Map<String, Object> getProperties();
}
