/*
 * A read-only view of a session's lifecycle flags: running, overrides enabled, excluded and
 * finished.
 */
package com.apptimize;

interface SessionState {
    boolean isRunning();
    boolean overridesEnabled();
    boolean isExcluded();
    boolean isFinished();
}
