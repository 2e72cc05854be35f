/*
 * Persists everything held by a ConfigStore by calling its saveAll when run.
 */
package com.apptimize;

class FlushTask extends BaseTask
{
    final ConfigStore configStore;

    FlushTask(ConfigStore configStore)
    {
        this.configStore = configStore;
    }

    @Override
    public void run()
    {
        configStore.saveAll();
    }
}
