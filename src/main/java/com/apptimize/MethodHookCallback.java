/*
 * A method hook callback. When a hooked method runs on a View, it finds that view's target through
 * the event sink and reports the binding and method it was built with.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class MethodHookCallback extends Callback {
    final EventSink sink;
    final SerializedPropertyBinding<?, ?, ?> binding;
    final Method method;

    MethodHookCallback(EventSink sink, SerializedPropertyBinding<?, ?, ?> binding, Method method) {
        this.sink = sink;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void invoke(Method called, Object self, Object[] args) {
        // Calls whose receiver is not a View, including a null self, are ignored.
        if (!(self instanceof View)) {
            return;
        }
        ViewTarget target = sink.findTarget((View) self);
        // Views without a target are skipped.
        if (target != null) {
            target.onMethodBound(binding, method);
        }
    }
}
