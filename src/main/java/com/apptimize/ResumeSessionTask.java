/*
 * When run, it only counts down ConfigRefresher's metadata latch, passing true.
 */
package com.apptimize;

class ResumeSessionTask extends BaseTask
{
    final ResponseHandlerTask owner;
    ResumeSessionTask(final ResponseHandlerTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() 
    {
        ConfigRefresher.countDownMetadataLatch(true);
    }
}
