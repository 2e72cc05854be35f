/*
 * Records a method with Analytics, labelled by the binding's toString text, or "null" for a null
 * binding.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class ReflectionTracer {
    static void trace(SerializedPropertyBinding<?, ?, ?> binding, Method method) {
        Analytics.recordMethod(String.valueOf(binding), method);
    }
}
