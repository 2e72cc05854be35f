/*
 * Runs on the task thread to read a string variable from the controller, passing the variable's
 * name and default value. Without a controller the shared reference is left unset.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariableTask extends BaseTask {
    final StringVariable owner;
    final AtomicReference ref;

    StringVariableTask(StringVariable owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getVariableValue(ApptimizeVar.of(owner.varName, String.class, owner.defaultValue)));
        }
    }
}
