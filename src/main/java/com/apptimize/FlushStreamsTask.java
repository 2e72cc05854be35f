/*
 * Flushes the logger's trace and debug writers, each while holding a lock on that writer so the
 * flush cannot overlap other code that locks the same writer, then clears the logger's
 * flushScheduled flag.
 */
package com.apptimize;

class FlushStreamsTask extends BaseTask {
    final TraceLogger logger;
    private static final String[] messages;

    static {
        // XOR-decode the obfuscated strings
        int[] key = {98, 88, 43, 74, 50};
        String[] encoded = {"", ""};
        messages = new String[encoded.length];
        // Each character is XORed with the key entry at its index modulo 5, so the key repeats
        // every five characters.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % 5];
            }
            messages[n] = new String(chars).intern();
        }
    }

    FlushStreamsTask(TraceLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        if(logger.traceWriter != null) {
            synchronized(logger.traceWriter) {
                try {
                    logger.traceWriter.flush();
                } catch (Exception e) {
                    Logger.logException(TraceLogger.TAG, messages[1], e);
                }
            }
        }

        if(logger.debugWriter != null) {
            synchronized(logger.debugWriter) {
                try {
                    logger.debugWriter.flush();
                } catch (Exception e) {
                    Logger.logException(TraceLogger.TAG, messages[0], e);
                }
            }
        }

        // Cleared after both flush attempts, even when one failed, because each writer's exception
        // is caught and logged separately.
        logger.flushScheduled = false;
    }
}
