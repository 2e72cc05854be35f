package com.apptimize;

class ResumeSessionTask extends BaseTask
{
    final ResponseHandlerTask owner;
    ResumeSessionTask(final ResponseHandlerTask argOwner)
    {
        owner = argOwner;
    }

    @Override
    public void run() 
    {
        DeviceState.access$200(true);
    }
}
