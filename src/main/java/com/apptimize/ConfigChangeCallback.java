/*
 * A task that, when run, writes its message to the debug log under ApptimizeConfig's tag.
 */
package com.apptimize;

final class ConfigChangeCallback extends BaseTask {
    final ApptimizeConfig config;
    final String message;

    ConfigChangeCallback(ApptimizeConfig config, String message) {
        this.config = config;
        this.message = message;
    }

    @Override
    public void run() {
        Logger.debug(ApptimizeConfig.TAG, message);
    }
}
