package com.apptimize;

import java.util.Set;

/**
 * Connects the config to the visual-experiment UI.
 */
class UiHelper {
    final ApptimizeConfig config;

    UiHelper(ApptimizeConfig config) {
        this.config = config;
    }

    void init() {
        throw new UnsupportedOperationException();
    }

    Object createBinding(ApptimizeTestInfo testInfo, Boolean value) {
        throw new UnsupportedOperationException();
    }

    void applyBindings(Set bindings) {
        throw new UnsupportedOperationException();
    }
}
