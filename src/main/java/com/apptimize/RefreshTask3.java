package com.apptimize;

class RefreshTask3 extends BaseTask {
    final ResultsRefreshTask owner;

    RefreshTask3(ResultsRefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }
}
