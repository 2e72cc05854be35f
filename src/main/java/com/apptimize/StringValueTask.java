package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueTask extends BaseTask {
    final StringValue owner;
    final AtomicReference ref;

    StringValueTask(StringValue owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getSessionId());
        }
    }
}
