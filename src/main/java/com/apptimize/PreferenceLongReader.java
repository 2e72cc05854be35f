/*
 * Reads one long preference on the thread that runs the task and stores it, boxed, in the
 * AtomicReference, using defValue when the key is absent.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class PreferenceLongReader extends BaseTask {
    final PrefsStore prefs;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final long defValue;

    PreferenceLongReader(PrefsStore prefs, AtomicReference value, Context appContext, String key, long defValue) {
        this.prefs = prefs;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // StrictMode allows disk reads only for this lookup; the finally block restores the
        // previous policy even if the read throws. If a value of another type is stored under key,
        // getLong throws ClassCastException.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            value.set(prefs.getPreferences(appContext).getLong(key, defValue));
        }
        finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }
}
