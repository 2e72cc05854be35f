/*
 * An immutable pair of a name and a timestamp, set at construction and only read afterwards.
 */
package com.apptimize;

class ExperimentAction {
    private final String name;
    private final long timestamp;

    ExperimentAction(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    String getName() {
        return name;
    }

    long getTimestamp() {
        return timestamp;
    }
}
