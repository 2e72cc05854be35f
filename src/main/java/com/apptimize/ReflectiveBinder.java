/*
 * Collects name-to-method pairs for one target and hands them, with a Reporter, to a new
 * BoundMethod.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class ReflectiveBinder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    ReflectiveBinder(Object target) {
        this.target = target;
    }

    ReflectiveBinder bind(String name, Method method) {
        // Binding the same name twice keeps only the later method; returning this allows chained
        // calls.
        methods.put(name, method);
        return this;
    }

    BoundMethod build(Reporter reporter) {
        return new BoundMethod(target, methods, reporter);
    }
}
