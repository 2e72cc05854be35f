/*
 * Completes a refresh: depending on whether state changed, it has the config either rebuild its
 * state or finish the refresh, passing along the settings flag and results, and then runs the
 * follow-up task.
 */
package com.apptimize;

final class RefreshCallback {
    final ApptimizeConfig config;
    final boolean settingsChanged;
    final ResultSet results;
    final BaseTask task;

    RefreshCallback(ApptimizeConfig config, boolean settingsChanged, ResultSet results, BaseTask task) {
        this.config = config;
        this.settingsChanged = settingsChanged;
        this.results = results;
        this.task = task;
    }

    void onRefreshed(boolean stateChanged) {
        if (stateChanged) {
            config.rebuildState(settingsChanged, results);
        } else {
            config.finishRefresh(settingsChanged, results);
        }
        // Runs on the calling thread after the config call returns, in either branch.
        task.run();
    }
}
