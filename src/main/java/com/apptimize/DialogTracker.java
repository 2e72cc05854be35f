/*
 * Keeps dialog listeners in a copy-on-write list, so iteration is not disturbed by concurrent
 * additions or removals.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class DialogTracker {
    static final String TAG = DialogTracker.class.getSimpleName();

    final List<DialogListener> listeners = new CopyOnWriteArrayList<>();
}
