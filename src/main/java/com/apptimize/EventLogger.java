/*
 * Wraps a TimerControl: invoke calls a named method on it by reflection while holding its lock and
 * returns its elapsed time, and the log methods forward events to a Reporter under a fixed record
 * name. A per-thread record of the call in progress lets the reporter's nested-call filter drop a
 * log event whose name and arguments match that call.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    private static final String logTag = EventLogger.class.getSimpleName();

    private final TimerControl target;
    private final Reporter recorder;
    private final Map<String , Method> methodsByName;
    private final String recordName;

    /**
     * Per thread, so a call running on one thread never filters events logged on another.
     */
    private ThreadLocal<PendingCall> currentCall = new ThreadLocal<>();

    EventLogger(final TimerControl target, final Reporter recorder,
                final String recordName, final Map<String, Method> methodsByName) {
        this.target =  target;
        this.recorder = recorder;
        this.recordName = recordName;
        // The copy is wrapped unmodifiable, so later changes to the caller's map have no effect.
        this.methodsByName = Collections.unmodifiableMap(new HashMap<>(methodsByName));
    }

    public TimerControl getTarget() {
        return target;
    }

    public Method getMethod(String methodName) {
        return methodsByName.get(methodName);
    }

    public long invoke(final String methodName,
                       final Object... args) {
        // This one name skips reflection and the pending-call record and only reads the elapsed
        // time under the lock.
        if (strings[0].equals(methodName)) {
            synchronized (target) {
                return target.getElapsed();
            }
        }

        final Method method = getMethod(methodName);
        currentCall.set(new PendingCall(methodName, args));

        try {
            // Running the method and reading the elapsed time under one lock keeps another
            // thread's call on the same target from coming between them.
            synchronized (target) {
                method.invoke(target, args);
                return target.getElapsed();
            }
        } catch (IllegalAccessException e) {
            Log.info(logTag, strings[2], e);
        } catch (InvocationTargetException e) {
            Log.info(logTag, strings[1], e);
        } finally {
            currentCall.set(null);
        }

        // Reached only when reflection fails; the error is logged and 0 is returned.
        return 0;
    }

    public void logEvent(String eventName, long elapsedMS, Object... args) {
        // if filtering has been requested for log events within call and this is a call-related log:
        if (recorder.filtersNestedCalls()) {
            PendingCall currentCall = this.currentCall.get();
            // Arguments are compared element by element: during invoke("m", 1), logEvent("m", t,
            // 1) is dropped but logEvent("m", t, 2) is recorded.
            if (currentCall != null && PendingCall.methodNameOf(currentCall).equals(eventName)
                    && Arrays.equals(PendingCall.argsOf(currentCall),args)) {
                return;
            }
        }
        recorder.logEvent(recordName, eventName, elapsedMS, args);
    }

    public void recordAndFlush(long elapsedMS) {
        // The flush happens before the event named by strings[3] is logged, so that event reaches
        // the recorder after the flush.
        recorder.flush();
        logEvent(strings[3], elapsedMS);
    }

    public void logEventOnce(String eventName, long elapsedMS, Object... args) {
        // if filtering has been requested for log events within call and this is a call-related log:
        if (recorder.filtersNestedCalls()) {
            PendingCall currentCall = this.currentCall.get();
            if (currentCall != null && PendingCall.methodNameOf(currentCall).equals(eventName)
                    && Arrays.equals(PendingCall.argsOf(currentCall),args)) {
                return;
            }
        }
        recorder.logEventOnce(recordName, eventName, elapsedMS, args);
    }

    public void recordValue(long value) {
        recorder.recordValue(recordName, value);
    }

    private static final String[] strings;
    // String table, each entry XOR-decoded with a five-value key
    static {
        String[] encoded = {"", "", "", ""};
        int[] key = {121, 102, 84, 60, 3};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }
}
