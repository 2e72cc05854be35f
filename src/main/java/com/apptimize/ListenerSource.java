/*
 * Accepts activity lifecycle listeners and forwards app events.
 */
package com.apptimize;

interface ListenerSource {
    void addListener(ActivityLifecycleListener listener);

    void forwardEvent(AppEvent event);
}
