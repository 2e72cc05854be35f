/*
 * Resolves an int variable by name. compute runs IntVariableTask through TaskScheduler against a
 * shared AtomicInteger and returns its value, boxed.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class IntVariable extends Labeled<Integer> {

    final int defaultValue;

    final String varName;

    final ApptimizeOptions options;

    IntVariable(int defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer compute() {
        AtomicInteger value = new AtomicInteger();
        // Seeding with the default means the default comes back whenever the task does not set the
        // counter.
        value.set(defaultValue);
        TaskScheduler.execute(new IntVariableTask(this, value));
        return value.get();
    }
}
