/*
 * Loads images off the calling thread. schedule queues a FetchTask on the executor; the task takes
 * bytes from the shared cache or, on a miss, reads the URI's URL stream and stores what it read,
 * then decodes them. A non-null bitmap goes to the callback together with the generation it was
 * scheduled with, so a later fetch of the same URI is served from the cache without reading the
 * stream again.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * Reads images from their URIs, through the cache.
 */
final class BitmapFetcher {
    private static final String TAG = BitmapFetcher.class.getSimpleName();

    private final FetcherCallback callback;
    private final ExecutorService executor;
    private final BitmapCache cache;

    BitmapFetcher(FetcherCallback callback, Context context, ExecutorService executor, LoaderOptions options,
                  BitmapCache cache) {
        this.callback = callback;
        this.executor = executor;
        this.cache = cache;
    }

    /**
     * The generation is not read here; it passes unchanged through the task to onFetched.
     */
    void schedule(URI uri, int generation) {
        executor.execute(new FetchTask(this, uri, generation));
    }

    /**
     * Returns null when reading fails, and a failed read stores nothing, so the next fetch of that
     * URI reads the stream again; BitmapFactory.decodeByteArray also returns null for bytes it
     * cannot decode, and those bytes stay in the cache.
     */
    Bitmap fetch(URI uri) {
        byte[] data = cache.get(uri);
        try {
            if (data == null) {
                // URI.toURL throws IllegalArgumentException for a URI that is not absolute, which
                // the catch below turns into a null result just like an IOException.
                try (InputStream in = uri.toURL().openStream()) {
                    data = CryptoUtil.readAll(in);
                }
                cache.store(uri, data);
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.warn(TAG, String.valueOf(uri), e);
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static final class FetchTask extends BaseTask {
        private final BitmapFetcher fetcher;
        private final URI uri;
        private final int generation;

        FetchTask(BitmapFetcher fetcher, URI uri, int generation) {
            this.fetcher = fetcher;
            this.uri = uri;
            this.generation = generation;
        }

        @Override
        public void run() {
            Bitmap bitmap = fetcher.fetch(uri);
            // A failed or undecodable fetch produces no callback at all.
            if (bitmap != null) {
                fetcher.callback.onFetched(uri, bitmap, generation);
            }
        }
    }
}
