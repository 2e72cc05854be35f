/*
 * Wraps a single ExperimentAction; evaluate builds one for each instant update entry.
 */
package com.apptimize;

class ExperimentSession {
    private final ExperimentAction action;

    ExperimentSession(ExperimentAction action) {
        this.action = action;
    }

    ExperimentAction getAction() {
        return action;
    }
}
