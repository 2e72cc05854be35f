/*
 * A config item holding a key, a type name, a value and an unusable flag, all fixed at
 * construction. describe returns the key.
 */
package com.apptimize;

class FlaggedValue extends ConfigItem {
    private final String key;
    private final String type;
    private final Object value;
    private final boolean unusable;

    FlaggedValue(String key, String type, Object value, boolean unusable) {
        this.key = key;
        this.type = type;
        this.value = value;
        this.unusable = unusable;
    }

    String describe() {
        return key;
    }

    String getType() {
        return type;
    }

    Object getValue() {
        return value;
    }

    boolean isUnusable() {
        return unusable;
    }
}
