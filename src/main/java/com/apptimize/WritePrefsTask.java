/*
 * Applies one batch of edits to the store's SharedPreferences. The modifier gets both the current
 * preferences and a fresh editor, and the edits are then committed synchronously.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class WritePrefsTask extends BaseTask
{
    final PrefsStore prefs;
    final Context appContext;
    final PrefsModifier modifier;

    WritePrefsTask(final PrefsStore prefs, final Context appContext, final PrefsModifier modifier)
    {
        this.prefs = prefs;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run()
    {
        final SharedPreferences preferences = this.prefs.getPreferences(appContext);
        // Disk writes are allowed only around the edit and the commit. The finally restores the
        // old policy even if the modifier throws, and in that case nothing is committed.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            modifier.modify(preferences, editor);
            editor.commit();
        }
        finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
