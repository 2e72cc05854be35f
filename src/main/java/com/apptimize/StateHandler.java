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

    static void _access$100(StateHandler handler) {
        handler.parent.env.getReporter().checkThread();
    }

    static AtomicReference<CountDownLatch> _access$200(StateHandler handler) {
        return handler.pendingLatch;
    }

    static void _access$500(StateHandler handler, String userId) {
        handler.parent.store.put(UserIdSetTask.userIdKey, userId);
        if (Apptimize.controller != null) {
            Apptimize.controller.setUserId(userId);
        }
    }

    static void _access$800(StateHandler handler) {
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
