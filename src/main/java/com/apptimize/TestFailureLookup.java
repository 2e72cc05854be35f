/*
 * Asks TestFailureTask, run through TaskScheduler, for a RuntimeException tied to the named test.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestFailureLookup extends Labeled<RuntimeException> {

    final ApptimizeTest test;

    final String testName;

    final ApptimizeOptions options;

    TestFailureLookup(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException compute() {
        // The reference starts empty, so compute returns null whenever the task stores no
        // exception.
        final AtomicReference ref = new AtomicReference();
        TaskScheduler.execute(new TestFailureTask(this, ref));
        return (RuntimeException)ref.get();
    }

}
