package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeMapTask extends BaseTask {
    final AttributeMapLookup owner;
    final AtomicReference ref;

    AttributeMapTask(AttributeMapLookup owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getEnrollmentData());
        }
    }
}
