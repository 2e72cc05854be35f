/*
 * Task that applies the manager's reporter events to its node tree, but only once the bitmap
 * loader reports those events as loaded. If they are not loaded, it logs an error and does
 * nothing. When applyImmediately is set, it then queues an ImmediateApplyTask on the manager's
 * dispatcher after the tree has been updated.
 */
package com.apptimize;

class ApplyConfigTask
extends BaseTask {
    private static final String logMessage;
    final ExperimentUiManager manager;
    final boolean applyImmediately;

    ApplyConfigTask(ExperimentUiManager manager, boolean applyImmediately) {
        this.manager = manager;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run() {
        // If this check fails, the method returns before both the tree update and the immediate
        // follow-up.
        if (!this.manager.bitmapLoader.isLoaded(this.manager.reporter.getEvents())) {
            Logger.error(ExperimentUiManager.TAG, logMessage);
            return;
        }
        this.manager.nodeTree.apply(this.manager.reporter.getEvents());
        if (this.applyImmediately) {
            // Queued only after apply has returned, so the follow-up is submitted after the tree
            // holds the new events.
            this.manager.dispatcher.execute(new ImmediateApplyTask(this));
        }
    }

    static {
        // Runs once at class load, so logMessage is set before run can log it.
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        logMessage = new String(chars).intern();
    }
}
