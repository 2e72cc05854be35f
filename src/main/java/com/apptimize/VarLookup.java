/*
 * Fetches an ApptimizeVar for the given one through VarLookupTask on TaskScheduler. The reference
 * starts empty, so null is returned if the task sets nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VarLookup extends Labeled {
    final ApptimizeVar apptimizeVar;

    VarLookup(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar compute() {
        final AtomicReference ref = new AtomicReference();
        TaskScheduler.execute(new VarLookupTask(this, ref));
        return (ApptimizeVar)ref.get();
    }
}
