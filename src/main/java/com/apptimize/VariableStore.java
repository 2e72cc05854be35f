/*
 * One static, process-wide map from variable name to the variables registered under it; getAll
 * returns the live map, so changes go straight into the store.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class VariableStore {
    private static final Map<String, List<ApptimizeVar>> variables = new HashMap<>();

    static Map<String, List<ApptimizeVar>> getAll() {
        return variables;
    }
}
