/*
 * Task holding its owning ResultsDispatchTask; running it always throws
 * UnsupportedOperationException.
 */
package com.apptimize;

class ResultsTask extends BaseTask {
    final ResultsDispatchTask owner;

    ResultsTask(ResultsDispatchTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
