/*
 * Controls a timer: read elapsed time, start, stop and reset; markSaved does nothing unless
 * overridden.
 */
package com.apptimize;

interface TimerControl {
    long getElapsed();

    void start();

    void stop();

    void reset();

    default void markSaved() {
    }
}
