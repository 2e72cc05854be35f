package com.apptimize;

import android.content.Context;

import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The arguments of a start; on the SDK thread it queues the {@link SetupWorkerTask} behind the
 * {@link InitializeTask} that the {@link ConfigureTask} before it has queued.
 */
final class SetupTask extends BaseTask {
    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final Properties properties;
    final PersistentStorage storage;
    final Dispatcher primary;
    final Dispatcher secondary;

    SetupTask(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutor.service;
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        this.properties = properties;
        storage = new PersistentStorage(context, DbType.PRIMARY, pool);
        primary = new Dispatcher(storage.getStore().helper);
        secondary = new Dispatcher(new PersistentStorage(context, DbType.SECONDARY, pool).getStore().helper);
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new SetupWorkerTask(this));
    }
}
