/*
 * An immutable triple of an enrollment id together with its cycle and phase numbers.
 */
package com.apptimize;

final class EnrollmentRecord {
    final long enrollmentId;
    final long cycle;
    final long phase;

    EnrollmentRecord(long enrollmentId, long cycle, long phase) {
        this.enrollmentId = enrollmentId;
        this.cycle = cycle;
        this.phase = phase;
    }
}
