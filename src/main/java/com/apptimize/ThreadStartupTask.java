package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartupTask extends BaseTask
{
    final TaskScheduler owner;
    final CountDownLatch val$threadConditionLatch;

    ThreadStartupTask(final TaskScheduler argOwner, final CountDownLatch argThreadConditionLatch)
    {
        owner = argOwner;
        val$threadConditionLatch = argThreadConditionLatch;
    }

    @Override
    public void run() 
    {
        this.owner.threadId = Thread.currentThread().getId();
        this.owner.running = true;
        val$threadConditionLatch.countDown();
        this.owner.processTasks();
    }
}
