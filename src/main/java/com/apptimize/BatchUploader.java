package com.apptimize;

import java.net.HttpURLConnection;
import java.net.URI;

import org.json.JSONArray;

/**
 * One upload: posts its parts, numbered, to a URI and keeps the response of the server that accepted them.
 */
final class BatchUploader {
    private final ApiClient client;
    private final JSONArray parts;
    HttpURLConnection accepted;

    BatchUploader(ApiClient client, JSONArray parts) {
        this.client = client;
        this.parts = parts;
    }

    void uploadBatch(URI uri, int batchNumber) {
        JSONArray body = new JSONArray().put(batchNumber);
        for (int i = 0; i < parts.length(); i++) {
            body.put(parts.opt(i));
        }
        accepted = client.post(uri.toString(), body);
    }
}
