/*
 * Computes the current session id by running a lookup task on the task thread and waiting for it
 * to finish.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SessionIdLookup extends Labeled<String> {

    @Override
    public String compute() {
        final AtomicReference ref = new AtomicReference();
        TaskScheduler.execute(new SessionIdLookupTask(this, ref));
        // Null when no controller exists, because the task then leaves the reference unset.
        return (String)ref.get();
    }

}
