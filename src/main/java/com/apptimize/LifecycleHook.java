/*
 * One callback, taking the Activity that is ready.
 */
package com.apptimize;

import android.app.Activity;

interface LifecycleHook {
    void onActivityReady(Activity activity);
}
