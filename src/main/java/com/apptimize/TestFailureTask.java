/*
 * Runs a named test on the task thread for TestFailureLookup and stores the outcome in the shared
 * reference. With a controller the runtime runs the test by name. Without one, the test method is
 * invoked directly through ExperimentRuntime's static helper.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestFailureTask extends BaseTask {
    final TestFailureLookup owner;
    final AtomicReference ref;

    TestFailureTask(TestFailureLookup owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        ExperimentRuntime runtime = Apptimize.controller;
        if (runtime == null) {
            ref.set(ExperimentRuntime.invokeTestMethod(owner.test, null, owner.testName, null));
        } else {
            ref.set(runtime.runTestByName(owner.testName, owner.test));
        }
    }
}
