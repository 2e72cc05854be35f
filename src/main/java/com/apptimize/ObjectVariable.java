/*
 * Resolves a variable described by an ApptimizeVar. compute runs ObjectVariableTask through
 * TaskScheduler and returns what is left in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectVariable extends Labeled {
    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    ObjectVariable(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object compute() {
        final AtomicReference ref = new AtomicReference();
        // The reference starts with the default, so the default is returned whenever the task
        // stores nothing else.
        ref.set(defaultValue);
        TaskScheduler.execute(new ObjectVariableTask(this, ref));
        return ref.get();
    }
}
