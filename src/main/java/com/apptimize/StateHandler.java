/*
 * Gives tasks static access to an Owner's context and string store. Storing a user id writes it to
 * that store under UserIdSetTask.userIdKey and passes it to the controller when one exists.
 * Refreshing reloads the controller's store. The pending latch is an atomic slot for a
 * CountDownLatch that only pendingLatchOf exposes.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class StateHandler {
    final Owner parent;
    private final AtomicReference<CountDownLatch> pendingLatch = new AtomicReference<>();

    StateHandler(Owner parent) {
        this.parent = parent;
    }

    static void checkReporterThread(StateHandler handler) {
        handler.parent.env.getReporter().checkThread();
    }

    static AtomicReference<CountDownLatch> pendingLatchOf(StateHandler handler) {
        return handler.pendingLatch;
    }

    static void storeUserId(StateHandler handler, String userId) {
        handler.parent.store.put(UserIdSetTask.userIdKey, userId);
        // Without a controller the id is kept only in the owner's store.
        if (Apptimize.controller != null) {
            Apptimize.controller.setUserId(userId);
        }
    }

    static void refreshControllerStore(StateHandler handler) {
        if (Apptimize.controller != null) {
            Apptimize.controller.getStore().refresh();
        }
    }

    static final class Owner {
        final ApptimizeContext env;
        final Map<String, String> store;

        Owner(ApptimizeContext env, Map<String, String> store) {
            this.env = env;
            this.store = store;
        }
    }
}
