/*
 * Each constant pairs a key with a v3 prefix, both fixed at declaration and read through the two
 * getters.
 */
package com.apptimize;

enum ApptimizeKeyed {
    STANDARD("", ""),
    SESSION("", ""),
    LIFECYCLE("", ""),
    CONTROL("", ""),
    INTERACTION("", "");

    private final String key;
    private final String v3Prefix;

    ApptimizeKeyed(String key, String v3Prefix) {
        this.key = key;
        this.v3Prefix = v3Prefix;
    }

    String getKey() {
        return key;
    }

    String getV3Prefix() {
        return v3Prefix;
    }
}
