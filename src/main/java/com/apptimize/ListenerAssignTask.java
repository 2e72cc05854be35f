/*
 * Installs the owning SetListenerTask's listener as the static experiment-run listener and then
 * attaches listeners.
 */
package com.apptimize;

class ListenerAssignTask extends BaseTask {
    final SetListenerTask owner;
    private static final String message;

    static {
        // XOR-decode the obfuscated message
        int[] key = {17, 97, 60, 52, 48};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % 5];
        }
        message = new String(chars).intern();
    }

    ListenerAssignTask(SetListenerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(Apptimize.environment != null) {
            // When the environment exists and its verbose log call returns true, the task stops
            // before assigning the listener.
            if(Apptimize.environment.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, message)) {
                return;
            }
        }
        // The write is made while holding the class's monitor.
        synchronized(Apptimize.class) {
            Apptimize.experimentRunListener = owner.listener;
        }
        Apptimize.attachListeners();
    }
}
