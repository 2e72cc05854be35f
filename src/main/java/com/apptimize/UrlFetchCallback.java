/*
 * Hands a fetch response, its connection and the task's URL hash to a ResponseHandlerTask, run
 * through TaskRunner under the refresher's log tag.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class UrlFetchCallback {
    final UrlFetchTask task;

    UrlFetchCallback(UrlFetchTask task) {
        this.task = task;
    }

    void onResponse(JSONObject response, HttpURLConnection connection) {
        TaskRunner.execute(ConfigRefresher.logTag, new ResponseHandlerTask(task.refresher, response, connection, task.urlsHash));
    }
}
