/*
 * Supplies a single Database that is built on the first get from the stored context, type and
 * executor, and is reused afterwards.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class LazyDbProvider implements InstanceProvider {
    private Database db;
    final Context context;

    final DbType dbType;
    final ThreadPoolExecutor threadPoolExecutor;

    LazyDbProvider(Context context, DbType dbType,
                   ThreadPoolExecutor threadPoolExecutor) {
        this.context = context;

        this.dbType = dbType;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    @Override
    public synchronized Database get() {
        if (db == null) {
            db = new Database(context, dbType, threadPoolExecutor);
        }
        return db;
    }
}
