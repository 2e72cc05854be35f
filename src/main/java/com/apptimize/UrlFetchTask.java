/*
 * Starts a fetch for each URL in the list. Each URL is logged first, and every request gets a new
 * UrlFetchCallback tied to this task.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;

final class UrlFetchTask extends BaseTask {
    final ConfigRefresher refresher;
    final ApiClient apiClient;
    final String urlsHash;
    /**
     * Raw List whose elements are cast to String in run, so a non-string entry throws
     * ClassCastException.
     */
    final List urls;
    private static final String logPrefix;

    static {
        // XOR-decode the obfuscated message
        int[] key = {5, 8, 94, 59, 122};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        logPrefix = new String(chars).intern();
    }

    UrlFetchTask(ConfigRefresher refresher, List urls, ApiClient apiClient, String urlsHash) {
        this.refresher = refresher;
        this.urls = urls;
        this.apiClient = apiClient;
        this.urlsHash = urlsHash;
    }

    @Override
    public void run() {
        int guard = ControlFlags.flag;
        Iterator iterator = urls.iterator();

        while(iterator.hasNext()) {
            String url = (String)iterator.next();
            Logger.debug(ConfigRefresher.logTag, logPrefix + url);
            // The second argument to fetch is always the empty string; results come back through
            // the callback.
            apiClient.fetch(url, "", new UrlFetchCallback(this));
            // With ControlFlags.flag nonzero only the first URL is fetched; an empty list starts
            // no fetch.
            if(guard != 0) {
                return;
            }
        }

    }
}
