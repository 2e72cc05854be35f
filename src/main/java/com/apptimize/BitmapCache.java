package com.apptimize;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Image bytes by URI. invalidate() drops those not marked loaded since the last call.
 */
final class BitmapCache {
    private final Map<URI, byte[]> data = new HashMap<>();
    private final Set<URI> loaded = new HashSet<>();

    BitmapCache(BitmapLoader loader) {
    }

    synchronized void markLoaded(URI uri) {
        loaded.add(uri);
    }

    synchronized void invalidate() {
        data.keySet().retainAll(loaded);
        loaded.clear();
    }

    synchronized void store(URI uri, byte[] bytes) {
        data.put(uri, bytes);
    }

    synchronized byte[] get(URI uri) {
        return data.get(uri);
    }
}
