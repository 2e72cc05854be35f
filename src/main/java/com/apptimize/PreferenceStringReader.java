/*
 * Reads one string preference on the thread that runs the task and stores it in the
 * AtomicReference, using defValue, which may be null, when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceStringReader extends BaseTask {
    final PrefsStore prefs;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final String defValue;

    PreferenceStringReader(PrefsStore prefs, AtomicReference value, Context appContext, String key, String defValue) {
        this.prefs = prefs;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // allowThreadDiskWrites lets this thread both read and write disk under StrictMode for
        // this lookup; the finally block restores the prior policy even if the read throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            value.set(prefs.getPreferences(appContext).getString(key, defValue));
        }
        finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
