package com.apptimize;

interface ListenerRegistry2 {
    void register(LifecycleHookListener listener);
}
