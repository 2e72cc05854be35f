package com.apptimize;

interface ListenerSource {
    void addListener(LifecycleListener2 listener);

    void forwardEvent(AppEvent event);
}
