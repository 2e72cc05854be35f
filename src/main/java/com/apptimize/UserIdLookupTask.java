/*
 * Writes the controller's user id into the lookup's reference; with no controller it leaves the
 * reference at the null the lookup set.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class UserIdLookupTask extends BaseTask {
    final UserIdLookup owner;
    final AtomicReference ref;

    UserIdLookupTask(UserIdLookup owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getUserId());
        }
    }
}
