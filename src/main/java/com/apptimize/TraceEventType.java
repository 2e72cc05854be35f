/*
 * Kinds of trace event: method, enter, exit, call and loggable.
 */
package com.apptimize;

enum TraceEventType {
    METHOD, ENTER, EXIT, CALL, LOGGABLE
}
