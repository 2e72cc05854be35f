/*
 * Static accessors reading an ApptimizeVar's default value, name, type and description straight
 * from its fields.
 */
package com.apptimize;

final class VariableUtils {
    static Object getDefaultValue(ApptimizeVar var) {
        return var.defaultValue;
    }

    static String getName(ApptimizeVar var) {
        return var.name;
    }

    static String getType(ApptimizeVar var) {
        return var.type;
    }

    static String getDescription(ApptimizeVar var) {
        return var.description;
    }
}
