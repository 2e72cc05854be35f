/*
 * Applies a requested mode to shared static state. A true result from the verbose log call ends
 * the task with nothing changed. Otherwise turning the mode off first replaces both override maps
 * with empty ones, and then the new mode is stored.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * Applies the mode of a {@link SetModeTask}; the override maps are reset when the mode is false.
 */
@SuppressWarnings("all")
class ModeSwitchTask extends BaseTask {
    private static final String MESSAGE;

    final SetModeTask setModeTask;

    ModeSwitchTask(SetModeTask setModeTask) {
        this.setModeTask = setModeTask;
    }

    @Override
    public void run() {
        // With a null environment the log check is skipped; a true result from log returns before
        // any override or mode changes.
        if (Apptimize.environment != null && Apptimize.environment.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, MESSAGE)) {
            return;
        }

        if (!setModeTask.mode) {
            // New maps are assigned rather than clearing the old ones, so code still holding the
            // previous maps keeps their contents.
            Apptimize.variantOverrides = new HashMap<>();
            Apptimize.experimentOverrides = new HashMap<>();
        }

        // Storing the mode after the reset means a false mode is never visible alongside stale
        // overrides from this thread.
        Apptimize.mode = setModeTask.mode;

    }

    static {
        // decode the message string by XOR with a five-character key
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        MESSAGE = new String(chars).intern();
    }
}
