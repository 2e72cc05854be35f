package com.apptimize;

class VariantActivateTask extends BaseTask
{
    final ActivateVariantTask task;
    VariantActivateTask(final ActivateVariantTask argTask) 
    {
        task = argTask;
    }

    @Override
    public void run() 
    {
        if (Apptimize.callGuard == null || !Apptimize.callGuard.rejects(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, VariantActivateTask.variantLogMessages[0])) {
            if (Apptimize.instance == null) {
                Logger.warn(Apptimize.TAG, VariantActivateTask.variantLogMessages[1]);
            } else {
                Apptimize.instance.getVariantManager().activateVariant(task.variantId);
            }
        }
    }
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
        do {
            final int key;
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
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
