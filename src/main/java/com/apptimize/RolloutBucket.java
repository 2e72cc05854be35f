/*
 * Lists six rollout states; getValue is the ordinal, so NONE is 0 and PAUSED is 5.
 */
package com.apptimize;

enum RolloutBucket {
    NONE, DEFAULT, ENABLED, OUT_OF_ROLLOUT, DISABLED, PAUSED;

    int getValue() {
        return ordinal();
    }

    double getFraction() {
        throw new UnsupportedOperationException();
    }
}
