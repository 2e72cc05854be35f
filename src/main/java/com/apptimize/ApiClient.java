/*
 * Wraps HttpURLConnection for three request shapes. fetch parses a JSON body and hands it, with
 * the connection, to a callback. load runs a JsonStringSetParser and reports a string set. post
 * writes a body and returns the open connection on success. Every connection comes from open,
 * which sets 30-second connect and read timeouts.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP requests to the server ({@link ApiSettings#baseUrl}) and to the URLs its configuration names.
 */
final class ApiClient {
    static int flag = 0;
    static final String tag = ApiClient.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;

    final ApiSettings settings;

    ApiClient(ApiSettings settings) {
        this.settings = settings;
    }

    /**
     * The connection is disconnected after the callback returns, so the callback must finish with
     * it first. On an I/O or JSON failure only a warning is logged and the callback is not called.
     */
    void fetch(String url, String label, UrlFetchCallback callback) {
        try {
            HttpURLConnection connection = open(url);
            try {
                String body = new String(CryptoUtil.readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                callback.onResponse(new JSONObject(body), connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Logger.warn(tag, label + url, e);
        }
    }

    /**
     * The callback is always called, with null when the request throws IOException, so callers
     * must handle null.
     */
    void load(String url, UrlCallback callback) {
        Set<String> values = null;
        try {
            values = request(new JsonStringSetParser(this, url));
        } catch (IOException e) {
            Logger.warn(tag, url, e);
        }
        callback.onResult(values);
    }

    /**
     * On success the caller owns the returned connection and must disconnect it. Any other status,
     * or an I/O failure, disconnects here and returns null.
     */
    HttpURLConnection post(String url, Object body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps the status class: 204 / 100 is 2 and passes, while 302 / 100
            // is 3 and fails.
            if (connection.getResponseCode() / 100 == 2) {
                return connection;
            }
            Logger.warn(tag, url + connection.getResponseCode());
        } catch (IOException e) {
            Logger.warn(tag, url, e);
        }
        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }

    <T> T request(BaseParser<T> parser) throws IOException {
        // The parser must read everything it needs inside parse, because the connection is
        // disconnected as soon as parse returns or throws.
        HttpURLConnection connection = open(parser.url);
        try {
            return parser.parse(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
