/*
 * States a tracker can be in: foreground, paused or started.
 */
package com.apptimize;

enum TrackerState {
    FOREGROUND, PAUSED, STARTED
}
