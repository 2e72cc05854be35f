/*
 * Snapshot of one test enrollment. It holds the test name, id and start date, the enrolled
 * variant, the participation dates and flag, the cycle, phase and run count, and the customer user
 * id and API key, all set once by the constructor. Only the test name, variant name and
 * participation flag have public getters; the other values are read through package-private
 * fields. Dates are stored as passed, without copying.
 */
package com.apptimize;

import java.util.Date;

public class ApptimizeTestInfo {
    final String testName;
    final Long testId;
    final Date testStartDate;
    final String enrolledVariantName;
    final Long enrollmentId;
    final Date firstParticipation;
    final Date lastParticipation;
    final boolean participated;
    final long cycle;
    final int phase;
    final int runCount;
    final String customerUserId;
    final String apiKey;

    ApptimizeTestInfo(String testName, Long testId, Date testStartDate, String enrolledVariantName, Long enrollmentId,
                      Date firstParticipation, Date lastParticipation, boolean participated, long cycle, int phase,
                      int runCount, String customerUserId, String apiKey) {
        this.testName = testName;
        this.testId = testId;
        this.testStartDate = testStartDate;
        this.enrolledVariantName = enrolledVariantName;
        this.enrollmentId = enrollmentId;
        this.firstParticipation = firstParticipation;
        this.lastParticipation = lastParticipation;
        this.participated = participated;
        this.cycle = cycle;
        this.phase = phase;
        this.runCount = runCount;
        this.customerUserId = customerUserId;
        this.apiKey = apiKey;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    /**
     * Returns the flag given at construction; nothing here derives it from runCount or the
     * participation dates.
     */
    public boolean userHasParticipated() {
        return participated;
    }
}
