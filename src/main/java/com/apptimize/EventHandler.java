/*
 * A handler for incoming JSON messages, with one method per message kind, plus refresh, which
 * takes no message.
 */
package com.apptimize;

import org.json.JSONObject;

interface EventHandler {
    void refresh();

    void handleShow(JSONObject message);

    void handleSelect(JSONObject message);

    void handleInspect(JSONObject message);

    void handleCapture(JSONObject message);

    void handleApply(JSONObject message);

    void handleQuery(JSONObject message);
}
