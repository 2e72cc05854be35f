/*
 * One callback per activity lifecycle step, each given the activity; ActivityCallbacks implements
 * it and ActivityListenerRegistry accepts instances.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityLifecycleListener {
    void onCreated(Activity activity);

    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onSaveInstanceState(Activity activity);

    void onDestroyed(Activity activity);
}
