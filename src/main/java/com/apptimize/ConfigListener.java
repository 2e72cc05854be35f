/*
 * Gives access to a config's run context; forType returns that same context whatever descriptor
 * type is passed.
 */
package com.apptimize;

final class ConfigListener {
    final ApptimizeConfig config;

    ConfigListener(ApptimizeConfig config) {
        this.config = config;
    }

    EvalContext forType(int descriptorType) {
        return config.getRunContext();
    }
}
