/*
 * Takes values to record, one at a time.
 */
package com.apptimize;

interface ValueSink {
    void record(Object value);
}
