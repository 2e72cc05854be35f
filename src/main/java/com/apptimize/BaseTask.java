/*
 * Base for runnable tasks; each instance records a description from TraceLogger.callerLocation
 * when it is constructed, and getDescription returns it.
 */
package com.apptimize;

abstract class BaseTask implements Runnable {
    static int flag = 0;
    static int counter = 0;
    private final String description = TraceLogger.callerLocation(this);

    @Override
    public abstract void run();

    String getDescription() {
        return description;
    }
}
