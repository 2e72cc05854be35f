/*
 * Schedules a ResultsTask built around this object through TaskRunner under ExperimentManager's
 * tag, giving it the manager and the new result set.
 */
package com.apptimize;

class ResultsDispatchTask extends BaseTask
{
    final ExperimentManager manager;
    final ResultSet newResults;

    ResultsDispatchTask(ExperimentManager manager, ResultSet newResults)
    {
        this.manager = manager;
        this.newResults = newResults;
    }

    @Override
    public void run()
    {
        TaskRunner.execute(ExperimentManager.logTag, new ResultsTask(this));
    }
}
