/*
 * Resolves a string variable by name. compute runs StringVariableTask through TaskScheduler and
 * returns the string left in a shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringVariable extends Labeled<String> {

    final String defaultValue;

    final String varName;

    final ApptimizeOptions options;

    StringVariable(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String compute() {
        final AtomicReference ref = new AtomicReference();
        // Seeding with the default means the default is returned whenever the task leaves the
        // reference unchanged.
        ref.set(defaultValue);
        TaskScheduler.execute(new StringVariableTask(this, ref));
        return (String)ref.get();
    }
}
