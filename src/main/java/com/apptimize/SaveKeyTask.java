/*
 * Preferences edit that stores the app key under the key name at AppUtils.lookupStrings[18] and
 * ignores the current values.
 */
package com.apptimize;

import android.content.SharedPreferences;

final class SaveKeyTask implements PrefsModifier {
    final String appKey;

    SaveKeyTask(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(AppUtils.lookupStrings[18], appKey);
    }
}
