/*
 * A mutable holder of one long, lastRunTime.
 */
package com.apptimize;

class TimestampHolder {
    long lastRunTime;
}
