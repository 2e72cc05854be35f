package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the image URIs that the converters see between begin() and finish().
 */
final class RequestTracker {
    private final List<URI> uris = new ArrayList<>();

    RequestTracker(BitmapLoader loader) {
    }

    void begin() {
        uris.clear();
    }

    void add(URI uri) {
        uris.add(uri);
    }

    List<URI> finish() {
        return new ArrayList<>(uris);
    }
}
