/*
 * A task that reports one unenrollment to a single listener, with its test info and reason, on
 * whatever thread runs it.
 */
package com.apptimize;

class EnrollmentChangedNotifier extends BaseTask
{
    final ApptimizeConfig apptimizeConfig;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    EnrollmentChangedNotifier(ApptimizeConfig apptimizeConfig, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason)
    {
        this.apptimizeConfig = apptimizeConfig;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run()
    {
        // Only onUnenrolled is called here. The held config is not used by run.
        listener.onUnenrolled(testInfo, reason);
    }
}
