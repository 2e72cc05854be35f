/*
 * A queued task that reports one test run to the app's listener, passing the test info and whether
 * this is the first run. The config is held but not used by run.
 */
package com.apptimize;

class TestRunNotifier extends BaseTask
{
    final ApptimizeConfig apptimizeConfig;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunNotifier(ApptimizeConfig apptimizeConfig, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun)
    {
        this.apptimizeConfig = apptimizeConfig;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run()
    {
        listener.onTestRun(testInfo, firstRun);
    }
}
