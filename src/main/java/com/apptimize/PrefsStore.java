/*
 * Wraps one private SharedPreferences file, named after this class, in a single process-wide
 * instance. Each read and each write becomes a task handed to TaskRunner under this class's tag.
 * putString and putBoolean are one-line PrefsModifier lambdas passed through edit.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

final class PrefsStore {
    private static final String TAG = PrefsStore.class.getSimpleName();
    private static final PrefsStore instance = new PrefsStore();

    static PrefsStore getInstance() {
        return instance;
    }

    void init(Context context) {
        getPreferences(context);
    }

    SharedPreferences getPreferences(Context context) {
        // Goes through the application context, so the same file is opened whichever activity or
        // service context is passed in.
        return context.getApplicationContext().getSharedPreferences(PrefsStore.class.getName(), Context.MODE_PRIVATE);
    }

    String getString(Context context, String key, String defValue) {
        // Seeded with defValue; the result is whatever the reference holds when execute returns,
        // so it stays defValue unless the reader task has stored a value by then.
        AtomicReference<String> value = new AtomicReference<>(defValue);
        TaskRunner.execute(TAG, new PreferenceStringReader(this, value, context, key, defValue));
        return value.get();
    }

    boolean getBoolean(Context context, String key, boolean defValue) {
        AtomicReference<Boolean> value = new AtomicReference<>(defValue);
        TaskRunner.execute(TAG, new ReadBooleanPrefTask(this, value, context, key, defValue));
        return value.get();
    }

    void putString(Context context, String key, String value) {
        edit(context, (preferences, editor) -> editor.putString(key, value));
    }

    void putBoolean(Context context, String key, boolean value) {
        edit(context, (preferences, editor) -> editor.putBoolean(key, value));
    }

    void edit(Context context, PrefsModifier modifier) {
        TaskRunner.execute(TAG, new WritePrefsTask(this, context, modifier));
    }
}
