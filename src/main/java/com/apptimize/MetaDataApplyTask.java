package com.apptimize;

import java.util.Set;

class MetaDataApplyTask extends BaseTask
{
    final ExperimentManager manager;
    final ActionDescriptor metaData;
    final ResultSet results;
    final ExperimentSnapshot metaMetaData;
    final Set variantsForced;
    final boolean variantsForcedShowHotfixes;
    final EvalContext filterState;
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
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }


    MetaDataApplyTask(ExperimentManager manager, ActionDescriptor metaData, ResultSet results, ExperimentSnapshot metaMetaData, Set variantsForced, boolean variantsForcedShowHotfixes, EvalContext filterState, BaseTask completionCallback)
    {
        this.manager = manager;
        this.metaData = metaData;
        this.results = results;
        this.metaMetaData = metaMetaData;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run()
    {
        Log.logDebug(ExperimentManager.logTag, message);
        manager.applyMetadata(metaData, results, metaMetaData, variantsForced, variantsForcedShowHotfixes, filterState);
        completionCallback.run();
    }
}
