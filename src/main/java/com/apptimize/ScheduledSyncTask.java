/*
 * Runs the scheduler's pending work on whichever thread executes this task.
 */
package com.apptimize;

class ScheduledSyncTask extends BaseTask
{
    final TaskScheduler scheduler;
    ScheduledSyncTask(TaskScheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    @Override
    public void run() 
    {
        scheduler.runPending();
    }
}
