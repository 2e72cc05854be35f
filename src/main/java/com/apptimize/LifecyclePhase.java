/*
 * Four phases: none, app foreground, background and activity resumed.
 */
package com.apptimize;

enum LifecyclePhase {
    NONE, APP_FOREGROUND, BACKGROUND, ACTIVITY_RESUMED
}
