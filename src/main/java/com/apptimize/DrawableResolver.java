/*
 * Converts drawables to URIs and back, exposes the backing Resources, and releases drawables when
 * they are no longer needed.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableResolver {

    public Resources getResources();

    public URI toUri(Drawable drawable) throws URISyntaxException;

    public Drawable fromUri(URI uri);

    public void release(Drawable drawable);
}
