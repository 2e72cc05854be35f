/*
 * A task that reads the int variable's current value from the global controller, using the owner's
 * name and default, and stores it in a shared AtomicInteger.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableTask extends BaseTask {
    final IntVariable owner;
    final AtomicInteger ref;

    IntVariableTask(IntVariable owner, AtomicInteger ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        // Without a controller, the reference keeps whatever value it already had.
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getVariableValue(ApptimizeVar.of(owner.varName, Integer.class, owner.defaultValue)));
        }
    }
}
