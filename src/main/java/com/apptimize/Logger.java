/*
 * Static wrappers over android.util.Log, grouped by priority. Several names map to the same call,
 * so the members of a group differ only in the name the caller uses. Every overload that takes a
 * Throwable passes it on, so its stack trace is logged with the message. stackTraceOf returns a
 * Throwable's trace as text without logging anything.
 */
package com.apptimize;

class Logger {

    /**
     * Verbose group: every method here calls Log.v.
     */
    static void verbose(String tag, String msg) { android.util.Log.v(tag, msg); }
    static void logVerbose(String tag, String msg, Throwable t) { android.util.Log.v(tag, msg, t); }
    /**
     * Despite its name, this writes at verbose priority, not error.
     */
    static void verboseError(String tag, String msg, Throwable t) { android.util.Log.v(tag, msg, t); }
    /**
     * trace and logTrace are also verbose, not a separate level.
     */
    static void trace(String tag, String msg) { android.util.Log.v(tag, msg); }
    static void logTrace(String tag, String msg) { android.util.Log.v(tag, msg); }

    /**
     * Debug group: detail, both log overloads and logDebug all call Log.d.
     */
    static void debug(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void detail(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void log(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void log(String tag, String msg, Throwable t) { android.util.Log.d(tag, msg, t); }
    static void logDebug(String tag, String msg) { android.util.Log.d(tag, msg); }
    static void logDebug(String tag, String msg, Throwable t) { android.util.Log.d(tag, msg, t); }

    /**
     * Info group: notice, i and logInfo also call Log.i.
     */
    static void info(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void info(String tag, String msg, Throwable t) { android.util.Log.i(tag, msg, t); }
    static void i(String tag, String msg, Throwable t) { android.util.Log.i(tag, msg, t); }
    static void infoWithCause(String tag, String msg, Throwable t) { android.util.Log.i(tag, msg, t); }
    static void notice(String tag, String msg) { android.util.Log.i(tag, msg); }
    static void logInfo(String tag, String msg) { android.util.Log.i(tag, msg); }

    /**
     * Warning group: every method here calls Log.w.
     */
    static void warn(String tag, String msg) { android.util.Log.w(tag, msg); }
    static void warn(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    static void warning(String tag, String msg) { android.util.Log.w(tag, msg); }
    static void warnWithCause(String tag, String msg, Throwable t) { android.util.Log.w(tag, msg, t); }
    static void logWarning(String tag, String msg) { android.util.Log.w(tag, msg); }

    /**
     * Error group, the largest. critical, severe and their log-prefixed forms also write at error
     * priority, not through Log.wtf.
     */
    static void error(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void error(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void e(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void errorWithCause(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void exception(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void reportError(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void logError(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void logError(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void logException(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void logFailure(String tag, String msg, Throwable t) { android.util.Log.e(tag, msg, t); }
    static void critical(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void logCritical(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void severe(String tag, String msg) { android.util.Log.e(tag, msg); }
    static void logSevere(String tag, String msg) { android.util.Log.e(tag, msg); }

    /**
     * Formats the Throwable and its cause chain as text. Nothing is logged.
     */
    static String stackTraceOf(Throwable t) { return android.util.Log.getStackTraceString(t); }
}
