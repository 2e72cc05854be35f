package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the image URIs that the converters see between begin() and finish().
 */
final class RequestTracker {
    final BitmapLoader loader;
    private final List<URI> uris = new ArrayList<>();

    RequestTracker(BitmapLoader loader) {
        this.loader = loader;
    }

    void begin() {
        uris.clear();
    }

    void add(URI uri) {
        uris.add(uri);
    }

    List<URI> finish() {
        List<URI> seen = new ArrayList<>(uris);
        uris.clear();
        return seen;
    }
}
