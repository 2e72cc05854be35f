package com.apptimize;

/**
 * A variable's value, with the description the dashboard gave it.
 */
class DescribedEntry extends FlaggedValue {
    private final String description;

    DescribedEntry(String key, String type, Object value, boolean unusable, String description) {
        super(key, type, value, unusable);
        this.description = description;
    }

    String getDescription() {
        return description;
    }
}
