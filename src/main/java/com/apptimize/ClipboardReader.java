/*
 * A thread that asks the context for the service at a lookup-table entry, treats it as a
 * ClipboardManager and publishes its primary clip through the shared AtomicReference, where
 * another thread holding the same reference can read it.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

final class ClipboardReader extends Thread {
    final Context context;
    final AtomicReference<ClipData> clipData;

    ClipboardReader(Context context, AtomicReference<ClipData> clipData) {
        this.context = context;
        this.clipData = clipData;
    }

    @Override
    public void run() {
        // Gives this new thread a Looper before the service is requested.
        Looper.prepare();
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(AppUtils.lookupStrings[48]);
            // When no service is returned, the reference keeps whatever it held before.
            if (clipboard != null) {
                clipData.set(clipboard.getPrimaryClip());
            }
        } catch (SecurityException | NullPointerException e) {
            Logger.logWarning(AppUtils.tag, AppUtils.lookupStrings[50]);
        }
    }
}
