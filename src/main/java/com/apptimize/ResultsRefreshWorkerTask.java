/*
 * Task holding its owning ResultsRefreshTask; running it always throws
 * UnsupportedOperationException.
 */
package com.apptimize;

class ResultsRefreshWorkerTask extends BaseTask {
    final ResultsRefreshTask owner;

    ResultsRefreshWorkerTask(ResultsRefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
