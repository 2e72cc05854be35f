/*
 * Finds or registers the owner's variable in the global store: among variables with the same name,
 * the first whose type equals the owner's goes into the reference; if none match, the owner's
 * variable is added to that list and set instead.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

final class VarLookupTask extends BaseTask {
    final VarLookup owner;
    final AtomicReference ref;

    VarLookupTask(VarLookup owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        String name = VariableUtils.getName(owner.apptimizeVar);
        List<ApptimizeVar> variables = VariableStore.getAll().get(name);
        // The first use of a name stores a new empty list, so the add below lands in the store.
        if (variables == null) {
            variables = new ArrayList<>();
            VariableStore.getAll().put(name, variables);
        }
        for (ApptimizeVar variable : variables) {
            if (VariableUtils.getType(variable).equals(VariableUtils.getType(owner.apptimizeVar))) {
                ref.set(variable);
                return;
            }
        }
        variables.add(owner.apptimizeVar);
        ref.set(owner.apptimizeVar);
    }
}
