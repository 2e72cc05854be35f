/*
 * A foreground listener wrapper that passes both callbacks straight to the wrapped listener, on
 * the calling thread.
 */
package com.apptimize;

import android.app.Activity;

class ListenerEntry implements ForegroundListener {
    final ForegroundListener listener;

    ListenerEntry(ConfigCache environment, ForegroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onForeground() {
        listener.onForeground();
    }

    @Override
    public void onForegroundEntered(Activity activity) {
        listener.onForegroundEntered(activity);
    }
}
