/*
 * Replays lifecycle callbacks for one activity through the dispatcher, reporting it as created and
 * then resumed.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask
{
    final ActivityListenerRegistry registry;
    final LifecycleDispatcher dispatcher;
    final Activity activity;

    ActivityResumeTask(final ActivityListenerRegistry registry, final LifecycleDispatcher dispatcher, final Activity activity)
    {
        this.registry = registry;
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void run() 
    {
        // The null argument passes no saved instance state, and created is reported before resumed
        // for the same activity.
        dispatcher.onActivityCreated(activity, null);
        dispatcher.onActivityResumed(activity);
    }
}
