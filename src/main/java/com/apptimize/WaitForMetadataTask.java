/*
 * Blocks the running thread on the shared metadata latch for a bounded time, then reports whether
 * the latch is still open. The timeout comes from the starter's options. The starter's recorded
 * start time sets the total elapsed value logged at the end. With an inactive scheduler it never
 * waits; a null timeout skips the wait either way.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

/**
 * Wait for metadata to be updated.
 *
 * A updateMetaDataTimeout outside of (0, 5000] milliseconds is replaced by 5000.
 */
@SuppressWarnings("all")
class WaitForMetadataTask extends BaseTask {
    private static final String[] MESSAGES;
    final MetadataWaitStarterTask starter;
    final long waitForMetadataStart;

    WaitForMetadataTask(MetadataWaitStarterTask metadataWaitStarterTask, long waitStart) {
        this.starter = metadataWaitStarterTask;
        this.waitForMetadataStart = waitStart;
    }

    @Override
    public void run() {
        if (TaskScheduler.isActive()) {
            try {
                Long timeout = starter.options.getUpdateMetaDataTimeout();
                if (timeout != null) {
                    // A timeout of 0 or 7000 logs a warning and becomes 5000, while 1 and 5000 are
                    // kept as given.
                    if (timeout <= 0 || timeout > 5000) {
                        Logger.logWarning(Apptimize.logTag, MESSAGES[3] + timeout + MESSAGES[2] + 5000L + "");
                        timeout = 5000L;
                    }
                    Logger.logDebug(Apptimize.logTag, MESSAGES[5] + timeout + MESSAGES[6] + Apptimize.state.getClock().getTimestamp());
                    // The await result is ignored; the count check below decides whether metadata
                    // arrived before the timeout.
                    Apptimize.metadataLatch.await(timeout, TimeUnit.MILLISECONDS);
                    Logger.logDebug(Apptimize.logTag, MESSAGES[7] + Apptimize.state.getClock().getTimestamp());
                } else {
                    Logger.logDebug(Apptimize.logTag, MESSAGES[4]);
                }
            } catch (InterruptedException e) {
                // restore the interrupt flag
                Thread.currentThread().interrupt();
                // After an interruption, control still falls through to the count check below.
                Logger.logException(Apptimize.logTag, MESSAGES[9], e);
            }

            // A nonzero count after waiting, or after a null timeout, logs the starter's failure
            // reason as an error.
            if (Apptimize.metadataLatch.getCount() > 0L) {
                Logger.logError(Apptimize.logTag, starter.reason.getMessage());
            }
        } else if (starter.options.getUpdateMetaDataTimeout() != null && Apptimize.metadataLatch.getCount() > 0L) {
            // Reached only with an inactive scheduler, a configured timeout and an open latch; it
            // logs at info level without waiting.
            Logger.logInfo(Apptimize.logTag, MESSAGES[1]);
        }
        // Runs on every path, measuring from the starter's recorded time, so any wait above is
        // included.
        TraceLogger.logDebug(MESSAGES[8] + Apptimize.state.getClock().elapsedSince(waitForMetadataStart) + MESSAGES[0]);
    }

    static {
        // decode the message strings by XOR with a five-character key
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 111;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 51;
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
