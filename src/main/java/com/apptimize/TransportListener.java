/*
 * Handles transport events for an event reporter: on open it sends a hello JSON with the
 * reporter's client id, name and account key, and each incoming message goes to the reporter's
 * handler with its context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class TransportListener {
    final EventReporter owner;

    TransportListener(EventReporter owner, BatchItem marker) {
        this.owner = owner;
    }

    void onOpen() throws JSONException {
        JSONObject hello = new JSONObject();
        hello.put("", owner.clientId);
        hello.put("", owner.clientName);
        hello.put("", owner.accountKey);
        owner.transport.send(hello);
    }

    void onClose() {
        owner.setSuspended(false);
        owner.transport.disconnect();
        owner.flush();
    }

    void onMessage(JSONObject message) {
        owner.handleMessage(message, owner.context);
    }
}
