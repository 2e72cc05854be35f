/*
 * Runs on the task thread for SessionIdLookup and copies the controller's session id into the
 * reference that the lookup reads afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SessionIdLookupTask extends BaseTask {
    final SessionIdLookup owner;
    final AtomicReference ref;

    SessionIdLookupTask(SessionIdLookup owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        // Without a controller the reference stays unset and the lookup returns null.
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getSessionId());
        }
    }
}
