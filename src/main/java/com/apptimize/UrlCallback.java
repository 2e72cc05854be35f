/*
 * Finishes a URL request: a non-null value set is stored under the request's URL in the source's
 * loaded configs, and the request completes as successful only then; null counts as failure.
 */
package com.apptimize;

import java.util.Set;

final class UrlCallback {
    final UrlRequestTask task;

    UrlCallback(UrlRequestTask task) {
        this.task = task;
    }

    void onResult(Set<String> values) {
        UrlRequestHolder holder = task.holder;
        if (values != null) {
            holder.handler.source.loadedConfigs.put(holder.url, values);
        }
        holder.request.onComplete(values != null);
    }
}
