/*
 * Holds back delivery of an event until the experiment configs it refers to are downloaded. Only
 * ConfigUpdate descriptors are checked. Their config URLs are collected and recorded on the
 * ConfigSource. Any URL not yet in its loaded configs is fetched on its executor, and every
 * request carries a callback that shares one counter and the delivery task. The two public entry
 * points differ only in whether delivery still runs when collecting URLs fails.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class EventDispatchHandler implements EventDispatcher {

    final ConfigSource source;
    private static final String COLLECT_FAILED_MESSAGE = decode("");

    EventDispatchHandler(ConfigSource source) {
        this.source = source;
    }

    @Override
    public void dispatch(ActionDescriptor descriptor, BaseTask eventDelivery) {
        dispatchInternal(descriptor, eventDelivery, DispatchMode.NORMAL);
    }

    private EvalContext getContext(ActionDescriptor descriptor) {
        return source.listener.get().forType(descriptor.getType());
    }

    private void submitTask(String url, Request request) {
        source.executor.submit(new UrlRequestHolder(this, url, request));
    }

    private void dispatchInternal(final ActionDescriptor descriptor, final BaseTask eventDelivery, final DispatchMode mode) {
        // Other descriptor types need no configs, so delivery runs at once on the calling thread.
        if (!(descriptor instanceof ConfigUpdate)) {
            eventDelivery.run();
            return;
        }

        final Set<String> experimentConfigUrls;
        try {
            experimentConfigUrls = ConfigSource.collectConfigUrls((ConfigUpdate) descriptor, getContext(descriptor));
        }
        catch (final ApiException e)
        {
            Log.error(ConfigSource.TAG, COLLECT_FAILED_MESSAGE, e);
            // In normal mode a collection failure drops the event; only the fallback mode still
            // delivers it.
            if (mode == DispatchMode.RUN_ON_FAILURE)
                eventDelivery.run();
            return;
        }

        // The full set is recorded, including URLs already loaded, before the download list is
        // trimmed.
        source.updateConfigUrls(experimentConfigUrls);

        // copy the set because we don't want to modify the experiment config urls
        // this set will contain only the ones we need to download
        final Set<String> urlsToDownload = new HashSet<String>(experimentConfigUrls);
        // With URLs a, b and c, where b is already loaded, only a and c remain to download.
        urlsToDownload.removeAll(source.loadedConfigs.keySet());

        // Every needed config is already loaded, so there is nothing to wait for.
        if (urlsToDownload.isEmpty()) {
            eventDelivery.run();
            return;
        }

        // Starts at the number of downloads (2 in the example above) and is shared by every
        // callback submitted below.
        final AtomicInteger counter = new AtomicInteger(urlsToDownload.size());

        for (final String configUrl : urlsToDownload) {
            submitTask(configUrl, new CompletionCallback(this, counter, eventDelivery, mode));
        }
    }

    @Override
    public void dispatchWithFallback(ActionDescriptor descriptor, BaseTask eventDelivery) {
        dispatchInternal(descriptor, eventDelivery, DispatchMode.RUN_ON_FAILURE);
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String masked) {
        int[] key = {61, 37, 74, 18, 63};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
