package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariableTask extends BaseTask {
    final IntVariable owner;
    final AtomicInteger ref;

    IntVariableTask(IntVariable owner, AtomicInteger ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
