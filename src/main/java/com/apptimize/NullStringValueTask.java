package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class NullStringValueTask extends BaseTask {
    final NullStringValue owner;
    final AtomicReference ref;

    NullStringValueTask(NullStringValue owner, AtomicReference ref) {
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
