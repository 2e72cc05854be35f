package com.apptimize;

import java.util.Set;

/**
 * Connects the config to the visual-experiment UI.
 */
class UiHelper {
    final ApptimizeConfig config;
    ExperimentUiManager manager;

    UiHelper(ApptimizeConfig config) {
        this.config = config;
    }

    void init() {
    }

    Object createBinding(ApptimizeTestInfo testInfo, Boolean applyImmediately) {
        return new ApplyConfigTask(manager, applyImmediately);
    }

    void applyBindings(Set bindings) {
        if (manager == null) {
            return;
        }
        for (Object binding : bindings) {
            manager.dispatcher.execute((BaseTask) binding);
        }
    }
}
