/*
 * Maps Long keys to ThreadTrace values as a plain HashMap subclass.
 */
package com.apptimize;

import java.util.HashMap;

final class ThreadTraceMap extends HashMap<Long, ThreadTrace> {
    ThreadTraceMap(TraceLogger owner) {
    }
}
