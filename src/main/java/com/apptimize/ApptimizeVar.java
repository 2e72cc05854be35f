/*
 * Describes a named variable by its type name, default value and description.
 */
package com.apptimize;

public class ApptimizeVar<T> {
    final String name;
    final String type;
    final T defaultValue;
    final String description;

    ApptimizeVar(String name, String type, T defaultValue, String description) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.description = description;
    }

    /**
     * Stores the class's binary name, so Integer.class becomes "java.lang.Integer"; the
     * description is left null.
     */
    static <T> ApptimizeVar<T> of(String name, Class<T> type, T defaultValue) {
        return new ApptimizeVar<>(name, type.getName(), defaultValue, null);
    }
}
