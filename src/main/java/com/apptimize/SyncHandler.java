/*
 * A single hook for asking that a sync be started.
 */
package com.apptimize;

interface SyncHandler {
    void requestSync();
}
