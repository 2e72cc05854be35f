/*
 * Selects how a dispatch behaves; the two values are NORMAL and RUN_ON_FAILURE.
 */
package com.apptimize;

enum DispatchMode {
    NORMAL,
    RUN_ON_FAILURE
}
