/*
 * Two time bases: currentTime, now and elapsedSince use SystemClock.uptimeMillis, which excludes
 * deep sleep, while getTimestamp returns wall-clock epoch milliseconds.
 */
package com.apptimize;

import android.os.SystemClock;

class ApptimizeClock {

    long currentTime() {
        return SystemClock.uptimeMillis();
    }

    long now() {
        return currentTime();
    }

    /**
     * start must come from currentTime or now; a getTimestamp value mixes time bases.
     */
    long elapsedSince(long start) {
        return currentTime() - start;
    }

    long getTimestamp() {
        return System.currentTimeMillis();
    }
}
