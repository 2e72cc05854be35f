/*
 * Exposes the database as a StoreProvider: the constructor wraps the context, database type and
 * executor in a LazyDbProvider, and every getStore call asks that provider again.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class PersistentStorage implements StoreProvider {
    private final InstanceProvider provider;

    PersistentStorage(Context context, DbType type, ThreadPoolExecutor executor) {
        provider = new LazyDbProvider(context, type, executor);
    }

    @Override
    public Database getStore() {
        return provider.get();
    }
}
