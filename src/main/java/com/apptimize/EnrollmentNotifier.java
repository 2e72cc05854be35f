/*
 * A task that tells a single listener a test enrollment happened by calling onEnrolled with the
 * test info, on whatever thread executes it.
 */
package com.apptimize;

class EnrollmentNotifier extends BaseTask
{
    final ApptimizeConfig apptimizeConfig;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrollmentNotifier(ApptimizeConfig apptimizeConfig, Apptimize.OnTestEnrollmentChangedListener listener, ApptimizeTestInfo testInfo)
    {
        this.apptimizeConfig = apptimizeConfig;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run()
    {
        listener.onEnrolled(testInfo);
    }
}
