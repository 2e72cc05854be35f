/*
 * An SQLiteOpenHelper with one database per DbType, at schema version 1, whose only table is
 * entries, keyed by name.
 */
package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Executor;

class DatabaseHelper extends SQLiteOpenHelper {
    static final String tag = DatabaseHelper.class.getSimpleName();

    boolean initializing;
    private final Executor executor;

    DatabaseHelper(Context context, DbType type, Executor executor) {
        // The database name is the class's full name plus a dot and the type. For example,
        // DbType.PRIMARY gets the suffix .PRIMARY, so each type has its own file.
        super(context, DatabaseHelper.class.getName() + "." + type, null, 1);
        this.executor = executor;
    }

    void initialize() {
        // Hands initialization to the executor; when it actually runs depends on that executor.
        executor.execute(new DatabaseInitTask(this));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
