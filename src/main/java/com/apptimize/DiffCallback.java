/*
 * Forwards enrollment changes to the config. Every unenrollment is reported with the reason
 * VARIANT_CHANGED.
 */
package com.apptimize;

final class DiffCallback {
    final ApptimizeConfig config;

    DiffCallback(ApptimizeConfig config) {
        this.config = config;
    }

    void enrolled(ABVariant variant) {
        config.notifyEnrolled(variant);
    }

    void unenrolled(ABVariant variant) {
        config.notifyUnenrolled(variant, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
    }
}
