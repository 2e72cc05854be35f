package com.apptimize;

import java.lang.reflect.Method;

/**
 * A hook on a method: called when the method runs (invoke) and when it has returned (onValueResolved).
 */
abstract class Callback {
    public void invoke(Method method, Object self, Object[] args) {
    }

    public void onValueResolved(Method method, Object self, Object[] args, Object returnValue) {
    }
}
