/*
 * Removes the listener carried by its ListenerTaskGroup. It unregisters the listener from the
 * controller when one exists and then drops it from the shared listener collection. A true result
 * from the verbose log call ends the task before either step.
 */
package com.apptimize;

/**
 * Remove experiments listener.
 */
@SuppressWarnings("all")
class RemoveListenerTask extends BaseTask {
    private static final String MESSAGE;

    final ListenerTaskGroup group;

    RemoveListenerTask(ListenerTaskGroup group) {
        this.group = group;
    }

    @Override
    public void run() {
        // A null environment skips this check; a true log result returns before the listener is
        // removed anywhere.
        if (Apptimize.environment != null && Apptimize.environment.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, MESSAGE)) {
            return;
        }

        // With no controller, only the shared listener collection is updated.
        if (Apptimize.controller != null) {
            Apptimize.controller.removeExperimentsProcessedListener(group.listener);
        }

        Apptimize.listeners.remove(group.listener);
    }

    static {
        // decode the message string by XOR with a five-character key
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        MESSAGE = new String(chars).intern();
    }
}
