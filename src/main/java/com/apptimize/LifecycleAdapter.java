/*
 * Adapts the full activity lifecycle listener to an ActivityStateTracker. Only start and stop
 * events are forwarded. Every other callback does nothing.
 */
package com.apptimize;

import android.app.Activity;

class LifecycleAdapter implements ActivityLifecycleListener {
    final ActivityStateTracker tracker;

    LifecycleAdapter(ActivityStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onResumed(Activity activity) {
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
        // Goes to the same tracker that receives starts, so the tracker sees both halves of each
        // activity's visible period.
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }
}
