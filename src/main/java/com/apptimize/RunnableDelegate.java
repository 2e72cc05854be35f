/*
 * Runs the runnable held by a BackgroundRunnableTask, so TaskRunner can execute it indirectly.
 */
package com.apptimize;

class RunnableDelegate extends BaseTask
{
    final BackgroundRunnableTask task;

    RunnableDelegate(BackgroundRunnableTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        task.runnable.run();
    }
}
