/*
 * Runs on the scheduler's worker thread, records that thread's id and marks the scheduler running.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartupTask extends BaseTask
{
    final TaskScheduler owner;
    final CountDownLatch started;

    ThreadStartupTask(final TaskScheduler owner, final CountDownLatch started)
    {
        this.owner = owner;
        this.started = started;
    }

    @Override
    public void run() 
    {
        this.owner.threadId = Thread.currentThread().getId();
        this.owner.running = true;
        // The latch is counted down before processTasks, so a thread waiting on it sees threadId
        // and running already set.
        started.countDown();
        this.owner.processTasks();
    }
}
