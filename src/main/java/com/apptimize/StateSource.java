/*
 * Two read-only flags a state provider reports: enabled and active.
 */
package com.apptimize;

interface StateSource {
    boolean isEnabled();
    boolean isActive();
}
