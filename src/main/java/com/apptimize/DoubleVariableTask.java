/*
 * A task that looks up a double variable's value, with its name and default, through the shared
 * controller and stores the result in the given reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableTask extends BaseTask {
    final DoubleVariable owner;
    final AtomicReference ref;

    DoubleVariableTask(DoubleVariable owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        // With no controller, the reference keeps whatever value it had before.
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getVariableValue(ApptimizeVar.of(owner.varName, Double.class, owner.defaultValue)));
        }
    }
}
