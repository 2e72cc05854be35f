/*
 * Names the groups that settings are kept under; SettingsSource uses each name as its JSON key.
 */
package com.apptimize;

enum SettingKey {
    FLAGS,
    ATTRIBUTES,
    APP_PROPERTIES,
    RUN_COUNTS,
    USER_PROPERTIES,
    USER_ATTRIBUTES,
    USER_FLAGS,
    USER_SETTINGS
}
