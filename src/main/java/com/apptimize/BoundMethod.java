/*
 * Holds a target object, its methods keyed by name and a reporter; call throws
 * UnsupportedOperationException for every name and argument.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

final class BoundMethod {
    final Object target;
    final Map<String, Method> methods;
    final Reporter reporter;

    BoundMethod(Object target, Map<String, Method> methods, Reporter reporter) {
        this.target = target;
        this.methods = methods;
        this.reporter = reporter;
    }

    void call(String name, Integer argument) {
        throw new UnsupportedOperationException();
    }
}
