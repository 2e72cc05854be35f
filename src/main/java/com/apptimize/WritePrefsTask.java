package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class WritePrefsTask extends BaseTask
{
    final PrefsStore prefs;
    final Context val$appContext;
    final PrefsModifier modifier;

    WritePrefsTask(final PrefsStore argPrefs, final Context argAppContext, final PrefsModifier argModifier)
    {
        prefs = argPrefs;
        val$appContext = argAppContext;
        modifier = argModifier;
    }

    @Override
    public void run()
    {
        final SharedPreferences preferences = this.prefs.getPreferences(val$appContext);
        final StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            final SharedPreferences.Editor edit = preferences.edit();
            modifier.modify(preferences, edit);
            edit.commit();
        }
        finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }
}
