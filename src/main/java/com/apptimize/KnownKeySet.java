package com.apptimize;

import java.util.HashSet;

/**
 * The names of the image-valued properties.
 */
final class KnownKeySet extends HashSet<String> {
    static final String BACKGROUND = "background";

    KnownKeySet() {
        add(BACKGROUND);
    }
}
