package com.apptimize;

final class DiffCallback {
    final ApptimizeConfig config;

    DiffCallback(ApptimizeConfig config) {
        this.config = config;
    }

    void enrolled(ABVariant variant) {
        config.notifyEnrolled(variant);
    }
}
