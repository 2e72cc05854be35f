/*
 * Forwards each fetched bitmap, with its URI and load generation, to the BitmapLoader it was built
 * for.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

final class FetcherCallback {
    final BitmapLoader loader;

    FetcherCallback(BitmapLoader loader) {
        this.loader = loader;
    }

    void onFetched(URI uri, Bitmap bitmap, int generation) {
        loader.onBitmapLoaded(uri, bitmap, generation);
    }
}
