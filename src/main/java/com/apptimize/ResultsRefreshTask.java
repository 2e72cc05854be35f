/*
 * Runs a ResultsRefreshWorkerTask, built around this object and its manager, through TaskRunner
 * under ExperimentManager's tag.
 */
package com.apptimize;

class ResultsRefreshTask extends BaseTask
{
    final ExperimentManager manager;

    ResultsRefreshTask(ExperimentManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        TaskRunner.execute(ExperimentManager.logTag, new ResultsRefreshWorkerTask(this));
    }
}
