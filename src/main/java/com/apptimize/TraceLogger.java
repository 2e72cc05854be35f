/*
 * Writes nested, per-thread trace events and free-form log lines to two files in the app's files
 * directory. The trace methods push an event onto the calling thread's ThreadTrace stack, storing
 * at most maxDepth levels, and popEvent removes the top level and writes one line with its start
 * offset and elapsed time, so every push needs a matching popEvent on the same thread. The static
 * logDebug and logInfo route through activeInstance to the debug or trace writer. The first write
 * after a flush posts a flush task to the main-thread Handler five seconds later. An exception
 * inside a trace or pop call sets a static flag that silences all later trace calls.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TraceLogger {
    private static TraceLogger instance = null;
    /**
     * Set together with instance by getInstance; the static log methods do nothing while it is
     * null.
     */
    public static TraceLogger activeInstance = null;
    public static int depth = 0;

    /**
     * Keyed by thread id, so each thread keeps its own depth, skip counter and entry stack.
     */
    private ThreadTraceMap     threadTraces = new ThreadTraceMap(this);
    private Map<Method,String> methodNames  = new HashMap<Method, String>();
    /**
     * Caches the filter result per Method: 1 means traced, 0 means skipped.
     */
    private Map<Method,Long>   methodEnabled = new HashMap<Method, Long>();

    /**
     * Stays null when tracing is off or the file could not be opened; writers then drop their
     * lines.
     */
    OutputStreamWriter traceWriter = null;
    OutputStreamWriter debugWriter = null;

    /**
     * Levels at or beyond this depth are not stored but written at once with age -1.
     */
    static int maxDepth = 4;
    static int maxEntries = 50;

    /**
     * Timestamps in every line are written as microseconds since this instant.
     */
    private long        startNanos   = System.nanoTime();
    boolean             flushScheduled = false;
    private Handler     handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so a failure in one instance stops tracing in any instance.
     */
    private static boolean failed = false;

    final static String TAG = TraceLogger.class.getSimpleName();
    private static String hookTag;

    private static String skipPrefix;
    private static String skipName;
    private static String skipSuffix;

    private static String methodLabel;
    private static String enterLabel;
    private static String exitLabel;
    private static String callLabel;
    private static String loggableLabel;

    /**
     * Null when tracing is off, which makes callerLocation return an empty string.
     */
    private static final ConcurrentHashMap<Class<?>, String> threadClassNames = DebugConfig.traceEnabled ? new ConcurrentHashMap<Class<?>, String>() : null;

    private static final String[] strings;

    @SuppressWarnings({"UnusedDeclaration"})
    public static synchronized TraceLogger getInstance(Context context) {
        // Synchronized so concurrent first calls still create a single logger.
        if (instance == null) activeInstance = instance = new TraceLogger(context, DebugConfig.traceEnabled);
        return instance;
    }

    /**
     * Any exception is only logged; because the trace file is opened first, a failure there also
     * leaves debugWriter null.
     */
    private TraceLogger(Context context, boolean enabled) {
        try {
            if (enabled) {
                Logger.info(TAG, strings[10] + context.getFilesDir().getAbsolutePath());
                File outFile = new File(context.getFilesDir().getAbsolutePath(), strings[5]);
                // Deleting first means the append-mode stream starts a fresh file on each run.
                outFile.delete(); // erase previous log
                traceWriter = new OutputStreamWriter(new FileOutputStream(outFile, true), strings[4]);
                System.out.println(strings[8]+traceWriter+strings[0]+outFile);
            }

            Logger.verbose(TAG, strings[9] + context.getFilesDir().getAbsolutePath() + "" +
                          strings[1]);

            // The debug file is opened whether or not tracing is enabled.
            File outFile = new File(context.getFilesDir().getAbsolutePath(), strings[11]);
            outFile.delete(); // erase previous log
            debugWriter = new OutputStreamWriter(new FileOutputStream(outFile, true), strings[7]);
            System.out.println(strings[2]+debugWriter+strings[3]+outFile);

        } catch (Exception e) {
            Logger.error(TAG, strings[6], e);
        }
    }

    public void traceMethodEnter(Method method, int ignore) {
        try {
            // The per-method filter runs last, after the cheap flag and null checks.
            if (!DebugConfig.traceEnabled || failed || method == null || ! isMethodEnabled(method)) return;
            pushEvent(TraceEventType.METHOD, methodName(method));
        } catch (Exception e) {
            logFailure(e);
        }
    }

    public void traceEnter(Object task) {
        try {
            if (!DebugConfig.traceEnabled || failed) return;
            pushEvent(TraceEventType.ENTER, describe(task));
        } catch (Exception e) {
            logFailure(e);
        }
    }

    public void traceExit(Object task) {
        try {
            if (!DebugConfig.traceEnabled || failed) return;
            pushEvent(TraceEventType.EXIT, describe(task));
        } catch (Exception e) {
            logFailure(e);
        }
    }

    public void traceCall(Object task) {
        try {
            if (!DebugConfig.traceEnabled || failed) return;
            pushEvent(TraceEventType.CALL, describe(task));
        } catch (Exception e) {
            logFailure(e);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void traceLoggable(ActivityCallback callback) {
        try {
            if (!DebugConfig.traceEnabled || failed) return;
            pushEvent(TraceEventType.LOGGABLE, describe(callback));
        } catch (Exception e) {
            logFailure(e);
        }
    }

    public static void logDebug(String event) {
        if (activeInstance != null) activeInstance.writeLine(event, true);
    }

    public static void logInfo(String event) {
        if (activeInstance != null) activeInstance.writeLine(event, false);
    }

    private void writeLine(String event, boolean debug) {

        OutputStreamWriter writer = null;

        if (debug) writer = debugWriter;
        else writer = traceWriter;

        // A null writer drops the line silently; errors here are logged but do not set the failure
        // flag.
        if (writer != null) {
            ThreadTrace t = currentThreadTrace();
            // Locking the writer keeps lines from different threads from interleaving.
            synchronized (writer) {
                try {
                    // The time field is integer microseconds: 2,500,000 ns after startNanos is
                    // written as 2500.
                    String outString = t.threadName+"" + t.threadId + "" + t.depth + " " + (System.nanoTime() - startNanos) / 1000 + strings[13] + event;
                    writer.write(outString + "\n");
                    if (debug) Logger.trace(TAG, strings[12] + outString);
                    scheduleFlush();
                } catch (Exception e) {
                    Logger.verboseError(TAG, strings[14], e);
                }
            }
        }
    }

    private void pushEvent(TraceEventType kind, String name) {
        ThreadTrace t = currentThreadTrace();
        // While skipCount is positive the thread is inside a skipped region; counting pushes here
        // lets the matching pops unwind it without writing anything.
        if (t.skipCount > 0) {
            t.skipCount++;
        } else {
            recordEvent(t, kind, name, System.nanoTime());
        }
    }

    public void popEvent() {
        try {
            if (!DebugConfig.traceEnabled || failed) return;

            ThreadTrace t = currentThreadTrace();

            if (t.skipCount > 0) {
                t.skipCount--;
            } else {
                // A pop with nothing pushed is ignored, so extra pops cannot drive depth negative.
                if (t.depth <= 0) return;
                // Depth drops before the maxDepth check, so levels that overflowed at push unwind
                // without a second line.
                int i = --t.depth;

                if (i >= maxDepth) return;

                long enterTime = t.entries[i].startNanos;
                long leaveNanos = System.nanoTime();
                // Example: entered at 1,000,000 ns and popped at 1,250,000 ns gives age 250,000
                // ns, written as 250.
                long age = leaveNanos - enterTime;
                writeEvent(t.threadName, t.threadId, t.entries[i].type, t.entries[i].description, i, enterTime, age);
            }
        } catch (Exception e) {
            logFailure(e);
        }
    }

    private void recordEvent(ThreadTrace t, TraceEventType kind, String descr, long nanos) {
        if (t.depth < maxDepth) {
            // Entry slots are created lazily and then reused by later pushes at the same level.
            if (t.entries[t.depth] == null) t.entries[t.depth] = new TraceEntry(this, null);
            t.entries[t.depth].type = kind;
            t.entries[t.depth].description = descr;
            t.entries[t.depth].startNanos = nanos;
        } else {
            // No pop will write this level, so it is written immediately with the current time.
            writeEvent(t.threadName, t.threadId, kind, descr, t.depth, System.nanoTime(), -1); // nested too deeply
        }
        // Incremented in both branches so popEvent's decrement stays paired with this push.
        t.depth++;
    }

    private ThreadTrace currentThreadTrace() {
        Long threadId = Thread.currentThread().getId();
        // The map is shared by all threads, so lookup and insert happen under one lock.
        synchronized (threadTraces) {
            ThreadTrace t = threadTraces.get(threadId);
            if (t == null) {
                t = new ThreadTrace(this, threadId, Thread.currentThread().getName());
                threadTraces.put(threadId, t);
            }
            return t;
        }
    }

    private String methodName(Method m) {
        String name;
        // Caching avoids rebuilding Method.toString on every traced call.
        synchronized (methodNames) {
            name = methodNames.get(m);
            if (name == null) {
                name = m.toString();
                methodNames.put(m, name);
            }
        }
        return name;
    }

    /**
     * A null task fails the instanceof checks and then throws on getClass; that exception is
     * swallowed and the default description is returned.
     */
    private String describe(Object task) {

        String descr = strings[22];
        try {
            if (task instanceof BaseTask) {
                descr = ((BaseTask) task).getDescription();
            } else if (task instanceof Labeled) {
                descr = ((Labeled) task).getLabel();
            } else if (task instanceof ActivityCallback) {
                descr = ((ActivityCallback) task).getName();
            } else {
                Method m = task.getClass().getMethod(strings[21]);
                descr = m.toString();
            }
        } catch (Exception ignore) {}
        return descr;
    }

    private boolean isMethodEnabled(Method m) {
        Long flag;
        synchronized (methodEnabled) {
            flag = methodEnabled.get(m);
            if (flag == null) {
                String methodName = m.getName();
                // The method is skipped when its name matches any of the four patterns.
                boolean disabled = DeviceIdentity.matches(hookTag, methodName)
                                || DeviceIdentity.matches(skipPrefix, methodName)
                                || DeviceIdentity.matches(skipName, methodName)
                                || DeviceIdentity.matches(skipSuffix, methodName);
                flag = disabled ? 0L : 1L;
                methodEnabled.put(m, flag);
            }
        }
        // Compares the unboxed long value, not object identity.
        return flag == 1;
    }

    /**
     * Age is divided by 1000 in integer arithmetic, so the -1 age of an overflowed level prints as
     * 0.
     */
    private void writeEvent(String threadName, long threadId, TraceEventType type, String name, int depth, long pushedAtNanos, long age) {
        if (traceWriter != null) {
            synchronized (traceWriter) {
                try {
                    // Event types without a label keep this default kind.
                    String kind = strings[26];
                    if (type == TraceEventType.METHOD) kind = methodLabel;
                    else if (type == TraceEventType.ENTER) kind = enterLabel;
                    else if (type == TraceEventType.EXIT) kind = exitLabel;
                    else if (type == TraceEventType.CALL) kind = callLabel;
                    else if (type == TraceEventType.LOGGABLE) kind = loggableLabel;

                    traceWriter.write(threadName+"" + threadId + "" + depth + " " + (pushedAtNanos - startNanos) / 1000 + strings[23] + age / 1000 + strings[24] + kind + " " + name + "\n");
                    scheduleFlush();
                } catch (Exception e) {
                    Logger.verboseError(TAG, strings[25], e);
                }
            }
        }
    }

    private void scheduleFlush() {
        if (!flushScheduled) {
            // A delay of 5000 ms batches writes; while the flag is set, later writes post no
            // further task.
            handler.postDelayed(new FlushStreamsTask(this), 5000);
            flushScheduled = true;
        }
    }

    private void logFailure(Exception e) {
        // The flag is set before reporting, so tracing stops even if writing the report itself
        // fails.
        failed = true;
        try {
            if (traceWriter != null) {
                synchronized (traceWriter) {
                    try {
                        traceWriter.write(strings[19] + e.getMessage() + " " + Logger.stackTraceOf(e) + "\n");
                        // Flushed at once instead of waiting for the scheduled flush.
                        traceWriter.flush();
                    } catch (Exception writeError) {
                        Logger.verboseError(TAG, strings[20], writeError);
                    }
                }
            }
            Logger.verboseError(TAG, strings[18], e);
        } catch (Exception ignore) {}
    }

    /**
     * Results are cached per thread class; the stack is walked only on a cache miss.
     */
    public static String callerLocation(Object thread) {
        if (threadClassNames == null) return "";
        String className = threadClassNames.get(thread.getClass());
        if (className != null) return className;

        try {
            className = strings[15];
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            for (int i = 0; i < trace.length; i++) {
                // Only the first frame from the matching file is used; the outer loop always
                // breaks after it.
                if (trace[i].getFileName().equals(strings[17])) {
                    // The bounds check skips frames that would fall past the end of the stack.
                    if (i + 2 < trace.length) {
                        className = trace[i+2].getFileName() + "" + trace[i+2].getLineNumber();
                        String topFile = trace[i+2].getFileName();
                        // Searches deeper frames for one whose file matches the location frame and
                        // whose class passes hasNumericSuffix, then prefixes that class and method
                        // name.
                        for (int j = i+3; j < trace.length; j++) {
                            if (DeviceIdentity.matches(topFile, trace[j].getFileName())) {
                                String callerClass = trace[j].getClassName();
                                if (callerClass != null && ! hasNumericSuffix(callerClass)) {
                                    int periodAt = callerClass.lastIndexOf("");
                                    if (periodAt != -1) callerClass = callerClass.substring(periodAt + 1);
                                    className = callerClass + "" + trace[j].getMethodName() + "" + className;
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // Concurrent callers may both compute a result; the last put wins. A caught exception
            // returns the fallback without caching it.
            threadClassNames.put(thread.getClass(), className);
        } catch (Exception ignore) {
            className = strings[16];
        }

        return className;
    }

    // returns true if some separator in the name is directly followed by a digit
    private static boolean hasNumericSuffix(String s) {
        int i = 0;
        while (i < s.length()) {
            int spot = s.indexOf("", i);
            // Stopping when the separator is the last character keeps charAt(spot + 1) in range.
            if (spot < 0 || spot == s.length() - 1) return false;
            if (s.charAt(spot + 1) >= '0' && s.charAt(spot + 1) <= '9') return true;
            i = spot + 1;
        }
        return false;
    }

    // decodes an obfuscated string constant by XOR with the repeating key 119, 3, 3, 17, 66
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The key position cycles every five characters, so applying the same transform twice
            // returns the input.
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 119);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 3);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 3);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 17);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 66);
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs at class initialization, so the table is filled before the constructor or any trace
        // method reads it.
        String[] decoded = new String[27];
        for (int n = 0; n < decoded.length; n++) {
            decoded[n] = decode("");
        }
        strings = decoded;
        // Read once here; the skip filter uses this value for the life of the process.
        hookTag = HookManager.logTag;
        skipPrefix = decode("");
        skipName = decode("");
        skipSuffix = decode("");
        methodLabel = decode("");
        enterLabel = decode("");
        exitLabel = decode("");
        callLabel = decode("");
        loggableLabel = decode("");
    }
}
