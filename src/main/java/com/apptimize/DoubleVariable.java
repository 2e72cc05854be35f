/*
 * Resolves a double variable by name. compute runs DoubleVariableTask through TaskScheduler and
 * returns the value the task left in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariable extends Labeled<Double> {

    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariable(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double compute() {
        final AtomicReference ref = new AtomicReference();
        // The reference is seeded with the default, so the default is returned whenever the task
        // leaves the reference unchanged.
        ref.set(Double.valueOf(defaultValue));
        TaskScheduler.execute(new DoubleVariableTask(this, ref));
        return (Double)ref.get();
    }
}
