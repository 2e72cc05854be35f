package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

final class BoundMethod {
    final Object target;
    final Map<String, Method> methods;
    final Reporter options;

    BoundMethod(Object target, Map<String, Method> methods, Reporter options) {
        this.target = target;
        this.methods = methods;
        this.options = options;
    }

    void call(String name, Integer argument) {
        throw new UnsupportedOperationException();
    }
}
