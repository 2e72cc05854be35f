/*
 * Enrolls the variant id held by its ActivateVariantTask into the Apptimize controller's store.
 * First a verbose message is offered to the environment, and the task stops there when log returns
 * true. With no environment, or a false result, it enrolls the variant, or logs a warning instead
 * when no controller exists.
 */
package com.apptimize;

class VariantActivateTask extends BaseTask
{
    final ActivateVariantTask task;
    VariantActivateTask(final ActivateVariantTask task) 
    {
        this.task = task;
    }

    @Override
    public void run() 
    {
        if (Apptimize.environment == null || !Apptimize.environment.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, variantLogMessages[0])) {
            if (Apptimize.controller == null) {
                Logger.warn(Apptimize.logTag, variantLogMessages[1]);
            } else {
                Apptimize.controller.getStore().enrollTest(task.variantId);
            }
        }
    }
    /**
     * Here index 0 is the verbose message and index 1 the warning, the reverse of the config
     * refresh task's array.
     */
    private static final String[] variantLogMessages;
    static {
        final String[] array = new String[2];
        array[0] = decode("");
        array[1] = decode("");
        variantLogMessages = array;
    }

    // Each char is XOR-ed with a key that repeats every five positions
    private static String decode(final String encoded)
    {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            // The key comes from position mod 5: 33, 51, 63, 101, 67, so position 6 wraps to 6 % 5
            // = 1 and uses key 51.
            switch (index % 5) {
                case 0: {
                    key = 33;
                    break;
                }
                case 1: {
                    key = 51;
                    break;
                }
                case 2: {
                    key = 63;
                    break;
                }
                case 3: {
                    key = 101;
                    break;
                }
                default: {
                    key = 67;
                    break;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
