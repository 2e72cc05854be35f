/*
 * Callbacks for foreground events: one takes no argument and one receives the activity.
 */
package com.apptimize;

import android.app.Activity;

interface ForegroundListener {
    void onForeground();

    void onForegroundEntered(Activity activity);
}
