/*
 * Captures the arguments of one run so that ApptimizeConfig.processRun can be called later,
 * whenever something runs this task, with exactly the values it was built with.
 */
package com.apptimize;

final class PostRunTask extends BaseTask {
    final ApptimizeConfig config;
    final ConfigUpdate update;
    final String apiKey;
    final String userId;
    final boolean storeEnrollments;

    PostRunTask(ApptimizeConfig config, ConfigUpdate update, String apiKey, String userId, boolean storeEnrollments) {
        this.config = config;
        this.update = update;
        this.apiKey = apiKey;
        this.userId = userId;
        this.storeEnrollments = storeEnrollments;
    }

    @Override
    public void run() {
        config.processRun(update, apiKey, userId, storeEnrollments);
    }
}
