/*
 * A task that reads the object variable's value from the global controller and stores it in a
 * shared reference. Without a controller, the reference is left unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ObjectVariableTask extends BaseTask {
    final ObjectVariable owner;
    final AtomicReference ref;

    ObjectVariableTask(ObjectVariable owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getVariableValue(owner.apptimizeVar));
        }
    }
}
