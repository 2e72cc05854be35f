/*
 * Reads one boolean from the store's SharedPreferences and publishes it through an
 * AtomicReference, so a caller on another thread can pick up the result. When the key is absent,
 * defValue is stored.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanPrefTask extends BaseTask
{
    final PrefsStore store;
    final AtomicReference value;
    final Context appContext;
    final String key;
    final boolean defValue;
    ReadBooleanPrefTask(final PrefsStore store, final AtomicReference value, final Context appContext, final String key, final boolean defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run()
    {
        // Disk reads are allowed on this thread for the lookup, and the finally restores the
        // previous policy even if the read throws.
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            value.set(this.store.getPreferences(appContext).getBoolean(key, defValue));
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
