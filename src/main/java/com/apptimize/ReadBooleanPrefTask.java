package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class ReadBooleanPrefTask extends BaseTask
{
    final PrefsStore client;
    final AtomicReference val$value;
    final Context val$appContext;
    final String val$key;
    final boolean val$defValue;
    ReadBooleanPrefTask(final PrefsStore argClient, final AtomicReference argValue, final Context argAppContext, final String argKey, final boolean argDefValue) {
        client = argClient;
        val$value = argValue;
        val$appContext = argAppContext;
        val$key = argKey;
        val$defValue = argDefValue;
    }

    @Override
    public void run()
    {
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            val$value.set(this.client.getPreferences(val$appContext).getBoolean(val$key, val$defValue));
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
