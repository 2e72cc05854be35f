/*
 * Callback that edits shared preferences, given both the current values and an editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

interface PrefsModifier {
    void modify(SharedPreferences preferences, SharedPreferences.Editor editor);
}
