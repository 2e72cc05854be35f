package com.apptimize;

interface LifecycleRegistry {
    void register(LifecycleListener2 listener);
}
