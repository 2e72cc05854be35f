/*
 * A drawable resolver backed by a BitmapLoader. It takes its resources from the loader and maps
 * drawables to URIs, and URIs back to drawables, through the loader's two maps.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

final class JobImpl implements DrawableResolver {
    final BitmapLoader loader;

    JobImpl(BitmapLoader loader) {
        this.loader = loader;
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }

    @Override
    public URI toUri(Drawable drawable) {
        // Synchronizes on the loader object, so this lookup is serialized with any other code that
        // locks the same loader.
        synchronized (loader) {
            return loader.drawableUris.get(drawable);
        }
    }

    @Override
    public Drawable fromUri(URI uri) {
        synchronized (loader) {
            return loader.drawables.get(uri);
        }
    }

    @Override
    public void release(Drawable drawable) {
        throw new UnsupportedOperationException();
    }
}
