/*
 * Handles a config response. If an interceptor is present and claims the response, the metadata
 * latch is counted down and nothing else happens. Otherwise the JSON is parsed into a ConfigUpdate
 * and passed to the config source, together with the urls hash, one response header and a
 * ResumeSessionTask continuation.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandlerTask extends BaseTask {
    final ConfigRefresher refresher;
    final JSONObject response;
    final HttpURLConnection connection;
    final String urlsHash;
    private static final String[] messages;

    static {
        // XOR-decode the obfuscated strings
        int[] key = {37, 87, 51, 85, 77};
        String[] encoded = {"", "", ""};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            messages[n] = new String(chars).intern();
        }
    }

    ResponseHandlerTask(ConfigRefresher refresher, JSONObject response, HttpURLConnection connection, String urlsHash) {
        this.refresher = refresher;
        this.response = response;
        this.connection = connection;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        try {
            if(refresher.interceptor != null) {
                refresher.interceptor.process(response);

                if(refresher.interceptor.isHandled()) {
                    ConfigRefresher.countDownMetadataLatch(false);
                    return;
                }
            }

            ConfigUpdate configUpdate = ConfigUpdate.parse(response, refresher.environment);
            // The header name comes from messages[2]; getHeaderField returns null when that header
            // is absent, and the null is passed on.
            String headerField = connection.getHeaderField(messages[2]);
            refresher.configSource.apply(configUpdate, urlsHash, headerField, new ResumeSessionTask(this));
        } catch (JSONException e) {
            Logger.error(ConfigRefresher.logTag, messages[1], e);
        } catch (ApiException e) {
            Logger.error(ConfigRefresher.logTag, messages[0], e);
        }
    }
}
