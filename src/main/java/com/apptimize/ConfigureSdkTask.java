/*
 * Carries the SDK properties and application context into the configuration chain; when run it
 * hands itself to a ConfigureTask through the scheduler, and later steps reach the context and
 * properties through that back-reference. The debug trace times only the schedule call, not the
 * configuration work that follows.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

/**
 * Configure SDK.
 *
 * Queues the configuration and logs how long queuing took.
 */
@SuppressWarnings("all")
final class ConfigureSdkTask extends BaseTask {
    private static final String[] MESSAGES;

    final Context context;
    final Properties configurableProperties;

    ConfigureSdkTask(Properties configurableProperties, Context applicationContext) {
        this.configurableProperties = configurableProperties;
        this.context = applicationContext;
    }

    @Override
    public void run() {
        // The start time comes from the shared clock, so the elapsed value logged below covers
        // just the schedule call.
        final long start = Apptimize.state.getClock().now();
        TaskScheduler.schedule(new ConfigureTask(this));
        // MESSAGES[1] goes before the elapsed value and MESSAGES[0] after it.
        TraceLogger.logDebug(MESSAGES[1] + Apptimize.state.getClock().elapsedSince(start) + MESSAGES[0]);
    }

    static {
        // decode the message strings by XOR with a five-character key
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            // Position restarts at zero for each string, so every entry's key sequence starts over
            // from the case 0 key.
            int position = 0;
            while (position < chars.length) {
                int key;
                // The key is chosen by position mod 5, so position 7 uses the case 2 key and
                // position 10 wraps back to the case 0 key.
                switch (position % 5) {
                    case 0:
                        key = 5;
                        break;
                    case 1:
                        key = 109;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 70;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }
}
