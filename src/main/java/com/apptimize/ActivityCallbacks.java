/*
 * Forwards activity lifecycle callbacks to an ActivityLifecycleTracker. Starts, resumes and stops
 * go to tracker methods, while pauses are handled here against the tracker's resumedActivities
 * collection. Create, save-state and destroy callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityLifecycleListener {
    final ActivityLifecycleTracker tracker;

    ActivityCallbacks(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
        tracker.trackStarted(activity);
    }

    @Override
    public void onResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        boolean last;
        // Removal and the emptiness check run under one hold of the tracker lock, so other code
        // locking the tracker never sees the state between them; stopTimer is called after the
        // lock is released.
        synchronized (tracker) {
            tracker.resumedActivities.remove(activity);
            last = tracker.resumedActivities.isEmpty();
        }
        // Only a pause that leaves no resumed activity stops the timer. A repeated pause of an
        // already removed activity while the set is empty calls it again.
        if (last) {
            tracker.stopTimer(false);
        }
    }

    @Override
    public void onStopped(Activity activity) {
        tracker.trackStopped(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }
}
