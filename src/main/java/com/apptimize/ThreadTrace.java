/*
 * A per-thread trace record: thread id and name, a fixed entry array sized by
 * TraceLogger.maxDepth, and depth and skip counters.
 */
package com.apptimize;

final class ThreadTrace {
    final long threadId;
    final String threadName;
    final TraceEntry[] entries = new TraceEntry[TraceLogger.maxDepth];
    int depth;
    int skipCount;

    ThreadTrace(TraceLogger owner, long threadId, String threadName) {
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
