/*
 * Logs a fixed message through TraceLogger and then tells each listener in a list that experiments
 * have been processed. The list is taken in the constructor and iterated as given; apptimizeConfig
 * is stored but run does not read it.
 */
package com.apptimize;

import java.util.List;

class ExperimentsProcessedNotifier extends BaseTask
{
    final ApptimizeConfig apptimizeConfig;
    /**
     * Raw List whose elements run casts to OnExperimentsProcessedListener; an element of any other
     * type throws ClassCastException during iteration.
     */
    final List onExperimentsProcessedListenersCopy;
    private static final String message;

    // decodes the obfuscated message text
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }

    ExperimentsProcessedNotifier(ApptimizeConfig apptimizeConfig, List onExperimentsProcessedListenersCopy)
    {
        this.apptimizeConfig = apptimizeConfig;
        this.onExperimentsProcessedListenersCopy = onExperimentsProcessedListenersCopy;
    }

    @Override
    public void run()
    {
        // When RunFlags.singlePass is set, only the first listener is called; an empty list calls
        // none.
        boolean singlePass = RunFlags.singlePass;
        TraceLogger.logInfo(message);
        for (Apptimize.OnExperimentsProcessedListener listener : (List<Apptimize.OnExperimentsProcessedListener>) onExperimentsProcessedListenersCopy)
        {
            listener.onExperimentsProcessed();
            if (singlePass)
            {
                break;
            }
        }
    }
}
