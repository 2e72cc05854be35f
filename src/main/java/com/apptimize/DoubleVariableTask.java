package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableTask extends BaseTask {
    final DoubleVariable owner;
    final AtomicReference ref;

    DoubleVariableTask(DoubleVariable owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
