/*
 * Logs a fixed debug message under ExperimentManager's tag, then calls applyMetadata with the
 * metadata, results, snapshot, forced ids, cache flag and context captured at construction, and
 * finally runs a completion callback.
 */
package com.apptimize;

import java.util.Set;

class MetaDataApplyTask extends BaseTask
{
    final ExperimentManager manager;
    final ActionDescriptor metaData;
    final ResultSet results;
    final ExperimentSnapshot snapshot;
    /**
     * Raw Set forwarded unchanged to applyMetadata.
     */
    final Set forcedIds;
    final boolean useCache;
    final EvalContext context;
    final BaseTask completionCallback;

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
                    key = 42;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 81;
                    break;
            }
            // Keys repeat with period five, so the character at index 5 reuses the key for index
            // 0.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }


    MetaDataApplyTask(ExperimentManager manager, ActionDescriptor metaData, ResultSet results, ExperimentSnapshot snapshot, Set forcedIds, boolean useCache, EvalContext context, BaseTask completionCallback)
    {
        this.manager = manager;
        this.metaData = metaData;
        this.results = results;
        this.snapshot = snapshot;
        this.forcedIds = forcedIds;
        this.useCache = useCache;
        this.context = context;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run()
    {
        Log.logDebug(ExperimentManager.logTag, message);
        manager.applyMetadata(metaData, results, snapshot, forcedIds, useCache, context);
        // The callback runs on the same thread right after applyMetadata returns; if applyMetadata
        // throws, the callback is never reached.
        completionCallback.run();
    }
}
