package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask
{
    final ConfigLoader loader;
    final LifecycleDispatcher dispatcher;
    final Activity activity;

    ActivityResumeTask(final ConfigLoader loader, final LifecycleDispatcher dispatcher, final Activity activity)
    {
        this.loader = loader;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() 
    {
        dispatcher.onActivityCreated(activity, null);
        dispatcher.onActivityResumed(activity);
    }
}
