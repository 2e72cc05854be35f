/*
 * Holds the Collector given at construction and does nothing else with it.
 */
package com.apptimize;

class SessionDelegate {
    final Collector collector;

    SessionDelegate(Collector collector) {
        this.collector = collector;
    }
}
