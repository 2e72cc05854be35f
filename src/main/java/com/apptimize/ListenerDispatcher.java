/*
 * A lifecycle hook listener that forwards all three callbacks unchanged to the wrapped listener.
 * It adds no filtering or threading of its own, so the wrapped listener runs on whichever thread
 * calls this one.
 */
package com.apptimize;

import android.app.Activity;

class ListenerDispatcher implements LifecycleHookListener {
    final LifecycleHookListener listener;

    ListenerDispatcher(ConfigCache environment, LifecycleHookListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAppForeground(Activity activity) {
        listener.onAppForeground(activity);
    }

    @Override
    public void onAppBackground() {
        listener.onAppBackground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        listener.onActivityResumed(activity);
    }
}
