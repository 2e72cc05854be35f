/*
 * Decides QA logging for initialization: logs are on when the build flag is set or the supplied
 * properties put the runtime in offline mode, and the result goes to a new InitializeTask.
 */
package com.apptimize;

/**
 * Decides whether QA logs are enabled and schedules the initialization.
 */
class ConfigureTask extends BaseTask {
    final ConfigureSdkTask sdkTask;

    ConfigureTask(ConfigureSdkTask sdkTask) {
        this.sdkTask = sdkTask;
    }

    @Override
    public void run() {
        boolean enableQALogs = false;
        if (BuildFlags.qaLogs || ExperimentRuntime.isOfflineMode(sdkTask.configurableProperties)) {
            enableQALogs = true;
        }
        TaskScheduler.schedule(new InitializeTask(this, enableQALogs));
    }
}
