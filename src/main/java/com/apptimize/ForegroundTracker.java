/*
 * Registers foreground listeners and answers whether the app is currently in the foreground.
 */
package com.apptimize;

interface ForegroundTracker {
    void addListener(ForegroundListener listener);

    boolean isForeground();
}
