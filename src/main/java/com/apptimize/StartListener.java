/*
 * A callback with one no-argument hook for a start event.
 */
package com.apptimize;

interface StartListener {
    void onStart();
}
