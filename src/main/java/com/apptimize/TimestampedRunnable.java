/*
 * Records the clock's current time in a shared TimestampHolder, then runs the wrapped task.
 */
package com.apptimize;

class TimestampedRunnable extends BaseTask
{
    final TimestampHolder timestampHolder;
    final ApptimizeClock apptimizeClock;
    final BaseTask runnable;

    TimestampedRunnable(TimestampHolder timestampHolder, ApptimizeClock apptimizeClock, BaseTask runnable)
    {
        this.timestampHolder = timestampHolder;
        this.apptimizeClock = apptimizeClock;
        this.runnable = runnable;
    }

    @Override
    public void run()
    {
        // Locking the holder pairs this write with other code that synchronizes on it; the wrapped
        // task runs after the lock is released.
        synchronized (timestampHolder)
        {
            timestampHolder.lastRunTime = apptimizeClock.currentTime();
        }
        runnable.run();
    }
}
