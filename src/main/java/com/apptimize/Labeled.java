package com.apptimize;

/**
 * Base for computations that carry a label, taken from TraceLogger.callerLocation when each
 * instance is created.
 */
public abstract class Labeled<E>
        implements Computation<E> {

    public static int  count = 0;
    private String    label = TraceLogger.callerLocation(this);
    public String getLabel() {
        return label;
    }
}
