/*
 * A task that calls the config's processed notification, but only while the config has no current
 * snapshot.
 */
package com.apptimize;

final class InitCallback extends BaseTask {
    final ApptimizeConfig config;

    InitCallback(ApptimizeConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        if (config.getCurrentSnapshot() == null) {
            config.notifyProcessed();
        }
    }
}
