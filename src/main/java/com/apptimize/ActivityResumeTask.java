package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask
{
    final ConfigLoader loader;
    final LifecycleDispatcher val$wrapper;
    final Activity val$activity;

    ActivityResumeTask(final ConfigLoader argLoader, final LifecycleDispatcher argWrapper, final Activity argActivity)
    {
        loader = argLoader;
        val$wrapper = argWrapper;
        val$activity = argActivity;
    }

    @Override
    public void run() 
    {
        val$wrapper.onActivityCreated(val$activity, null);
        val$wrapper.onActivityResumed(val$activity);
    }
}
