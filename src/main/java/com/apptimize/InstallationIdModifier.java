/*
 * Loads the installation id from the preferences, or creates a random UUID and stages it in the
 * editor when none is stored, then publishes the id through an AtomicReference that the caller
 * shares.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class InstallationIdModifier implements PrefsModifier {
    final AtomicReference<String> installationId;

    InstallationIdModifier(AtomicReference<String> installationId) {
        this.installationId = installationId;
    }

    @Override
    public void modify(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String id = preferences.getString(AppUtils.lookupStrings[33], null);
        // No id is stored under this key yet. The new one is only written to the editor, so it
        // persists once the caller commits or applies that editor.
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(AppUtils.lookupStrings[33], id);
        }
        // Set on both paths, so the reference always holds the id that is stored, or is about to
        // be stored.
        installationId.set(id);
    }
}
