/*
 * Read session over storage: ConfigStore reads strings by name, then commits and closes it.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface StorageSession {
    String getString(String name);

    List<JSONObject> getRecords();

    int count();

    void commit();

    void close();

    JSONObject getObject();
}
