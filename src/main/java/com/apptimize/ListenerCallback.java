/*
 * A lifecycle hook listener tied to a config. It reacts only when the app goes to the background,
 * and then asks the config's sync scheduler to sync right away.
 */
package com.apptimize;

import android.app.Activity;

class ListenerCallback implements LifecycleHookListener {
    final ApptimizeConfig config;

    ListenerCallback(ApptimizeConfig config) {
        this.config = config;
    }

    @Override
    public void onAppForeground(Activity activity) {
    }

    @Override
    public void onAppBackground() {
        config.syncScheduler.syncNow();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }
}
