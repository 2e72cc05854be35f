/*
 * Four states: idle, foreground, stopping and background.
 */
package com.apptimize;

enum LifecycleState {
    IDLE, FOREGROUND, STOPPING, BACKGROUND
}
