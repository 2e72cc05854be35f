/*
 * Asks the Apptimize controller's store to refresh. First a verbose message is offered to the
 * environment. Only when there is no environment, or its log call returns false, does the task go
 * on, and it logs a warning instead of refreshing when no controller exists.
 */
package com.apptimize;

class ConfigRefreshTask extends BaseTask
{
    final ScheduleTask owner;
    ConfigRefreshTask(final ScheduleTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() 
    {
        // A true result from log ends the run with no refresh, so this log call also acts as a
        // gate.
        if (Apptimize.environment == null || !Apptimize.environment.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, logMessages[1])) {
            if (Apptimize.controller == null) {
                Logger.warn(Apptimize.logTag, logMessages[0]);
            } else {
                Apptimize.controller.getStore().refresh();
            }
        }
    }
    /**
     * Index 0 holds the no-controller warning and index 1 the verbose message.
     */
    private static final String[] logMessages;
    static {
        final String[] array = new String[2];
        array[0] = decode("");
        array[1] = decode("");
        logMessages = array;
    }

    // Each char is XOR-ed with a key that repeats every five positions
    private static String decode(final String encoded)
    {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            // The key comes from position mod 5: positions 0 to 4 use 82, 81, 27, 119, 44, and the
            // cycle repeats from position 5.
            switch (index % 5) {
                case 0: {
                    key = 82;
                    break;
                }
                case 1: {
                    key = 81;
                    break;
                }
                case 2: {
                    key = 27;
                    break;
                }
                case 3: {
                    key = 119;
                    break;
                }
                default: {
                    key = 44;
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
