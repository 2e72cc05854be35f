package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class UrlFetchCallback {
    final UrlFetchTask task;

    UrlFetchCallback(UrlFetchTask task) {
        this.task = task;
    }

    void onResponse(JSONObject response, HttpURLConnection connection) {
        TaskRunner.execute(DeviceState.logTag, new ResponseHandlerTask(task.deviceState, response, connection, task.urlsHash));
    }
}
