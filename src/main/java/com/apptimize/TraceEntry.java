/*
 * A trace record of an event type, a description and a start time.
 */
package com.apptimize;

final class TraceEntry {
    TraceEventType type;
    String description;
    long startNanos;

    TraceEntry(TraceLogger owner, AccessMarker marker) {
    }
}
