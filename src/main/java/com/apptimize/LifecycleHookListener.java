/*
 * Receives app foreground and background changes and activity resume events.
 */
package com.apptimize;

import android.app.Activity;

interface LifecycleHookListener {
    void onAppForeground(Activity activity);

    void onAppBackground();

    void onActivityResumed(Activity activity);
}
