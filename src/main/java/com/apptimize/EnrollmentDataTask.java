/*
 * Copies the controller's enrollment data into the reference supplied by the lookup; with no
 * controller, the reference keeps its value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class EnrollmentDataTask extends BaseTask {
    final EnrollmentDataLookup owner;
    final AtomicReference ref;

    EnrollmentDataTask(EnrollmentDataLookup owner, AtomicReference ref) {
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
