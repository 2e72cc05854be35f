/*
 * Handles a reflected call whose receiver is expected to be a Dialog. It resolves that dialog's
 * view and reports the dialog as shown to every listener registered on the owning DialogTracker.
 * The format string used for warnings is built when the class loads by XORing each character with
 * a five-character key that repeats by position.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Method;

class DialogShownHandler extends Callback {
    /**
     * Supplies the listener list, which is read at the time of each invocation.
     */
    final DialogTracker owner;

    private static final String LOG_FORMAT;
    static {
        char[] charArray = "".toCharArray();

        int index = 0;
        for (int i = 0; i < charArray.length; i++) {
            char cipherValue;

            switch (index % 5) {
                case 0:
                    cipherValue = 'y';
                    break;
                case 1:
                    cipherValue = 0xC;
                    break;
                case 2:
                    cipherValue = 0xE;
                    break;
                case 3:
                    cipherValue = 'u';
                    break;
                default:
                    cipherValue = 0x1C;
            }

            charArray[i] = (char) (cipherValue ^ charArray[i]);
            index++;
        }

        LOG_FORMAT = new String(charArray).intern();
    }

    DialogShownHandler(DialogTracker owner) {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object self, Object[] args) {
        if (!(self instanceof Dialog)) {
            // A receiver of any other type is logged with the format string and skipped, so
            // listeners are only told about real dialogs.
            Logger.warn(DialogTracker.TAG, String.format(LOG_FORMAT, self));
            return;
        }

        // The view is looked up once and the same instance is passed to each listener.
        View dialogView = WindowViewUtils.getDialogView(self);
        for (DialogListener listener : owner.listeners) {
            // Each listener gets its own DialogEvent for the same dialog, with the second
            // constructor argument left null.
            listener.onDialogShown(new DialogEvent(self, null), dialogView);
        }
    }
}
