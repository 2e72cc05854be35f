/*
 * Reports one experiment run to a listener by passing the variant's test name, its variant name
 * and the first-run flag; apptimizeConfig is stored but run does not read it.
 */
package com.apptimize;

class ExperimentRunNotifier extends BaseTask
{
    final ApptimizeConfig apptimizeConfig;
    final Apptimize.OnExperimentRunListener listener;
    final ABVariant abVariant;
    final boolean firstRun;


    ExperimentRunNotifier(ApptimizeConfig apptimizeConfig, Apptimize.OnExperimentRunListener listener, ABVariant abVariant, boolean firstRun)
    {
        this.apptimizeConfig = apptimizeConfig;
        this.listener = listener;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override
    public void run()
    {
        listener.onExperimentRun(abVariant.getTestName(), abVariant.getVariantName(), firstRun);
    }
}
