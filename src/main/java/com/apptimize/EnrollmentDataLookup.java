/*
 * Gets enrollment data by handing an EnrollmentDataTask to TaskScheduler and returning whatever
 * that task placed in the shared reference.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class EnrollmentDataLookup extends Labeled<Map<Long, Map<String, Object>>> {

    final ApptimizeOptions options;

    EnrollmentDataLookup(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> compute() {
        final AtomicReference ref = new AtomicReference();
        ref.set(null);
        TaskScheduler.execute(new EnrollmentDataTask(this, ref));
        // Returns null if the reference is still unset at this point, for example when no
        // controller exists.
        return (Map<Long, Map<String, Object>>)ref.get();
    }
}
