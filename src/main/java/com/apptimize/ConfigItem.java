package com.apptimize;

import java.util.List;

/**
 * A value that a config sets: a flagged value (variable or code block) or a wrapped visual change.
 */
abstract class ConfigItem {
    static String describeKey(String key) {
        return key;
    }

    void addStyles(List styles) {
    }
}
