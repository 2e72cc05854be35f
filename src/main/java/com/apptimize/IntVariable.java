package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariable extends Labeled<Integer> {

    final int defaultValue;

    final String varName;

    final ApptimizeOptions options;

    IntVariable(int i, String varName, ApptimizeOptions options) {
        defaultValue = i;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer compute() {
        AtomicInteger ai = new AtomicInteger();
        ai.set(defaultValue);
        TaskScheduler.execute(new IntVariableTask(this, ai));
        return ai.get();
    }
}
