/*
 * Relays Android activity lifecycle callbacks to the listeners in the shared
 * ActivityListenerRegistry. For each event it calls the matching listener method in the iteration
 * order of registry.listeners. dispatchActivity works differently: it defers work to the main
 * thread by posting an ActivityResumeTask built from the registry, this dispatcher and the
 * activity.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {
    final ActivityListenerRegistry registry;

    LifecycleDispatcher(ActivityListenerRegistry registry) {
        this.registry = registry;
    }

    void dispatchActivity(Activity activity) {
        // A new Handler on the main Looper is made for each call. The method can therefore be
        // called from any thread, and the task runs later on the UI thread, not inline.
        new Handler(Looper.getMainLooper()).post(new ActivityResumeTask(registry, this, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The listener collection is read live on each callback, so listeners added or removed
        // between events take part from the next event on.
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Iterator<ActivityLifecycleListener> iterator = registry.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDestroyed(activity);
        }
    }
}
