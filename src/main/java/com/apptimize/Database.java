/*
 * Stores name/value string pairs in an SQLite table named entries, through a DatabaseHelper whose
 * file depends on the DbType. openReader and openWriter both begin a transaction on the writable
 * database and return this same object, so the reads and writes that follow run inside that
 * transaction. A session ends with close, which ends the transaction. Its changes are kept only if
 * commit was called first.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Name/value store in SQLite; a reader or writer session is one transaction on the calling thread.
 */
final class Database implements StorageSession, StoreWriter {
    /**
     * Every session shares this helper. Each call asks it for the writable database again rather
     * than holding on to one.
     */
    final DatabaseHelper helper;

    Database(Context context, DbType type, ThreadPoolExecutor executor) {
        helper = new DatabaseHelper(context, type, executor);
    }

    StorageSession openReader() {
        // Readers use the writable database too, so a read sees earlier uncommitted writes made on
        // the same transaction.
        helper.getWritableDatabase().beginTransaction();
        return this;
    }

    StoreWriter openWriter() {
        helper.getWritableDatabase().beginTransaction();
        return this;
    }

    @Override
    public String getString(String name) {
        Cursor cursor = helper.getWritableDatabase().rawQuery("SELECT value FROM entries WHERE name = ?", new String[]{name});
        try {
            // Returns null when no row has the name. Because name is the primary key, at most one
            // row can match.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void putString(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE makes a put on an existing name overwrite its value instead of failing
        // on the primary key.
        helper.getWritableDatabase().insertWithOnConflict("entries", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void remove(String name) {
        helper.getWritableDatabase().delete("entries", "name = ?", new String[]{name});
    }

    @Override
    public void commit() {
        // Only marks the transaction as successful; nothing is made durable until close ends it.
        helper.getWritableDatabase().setTransactionSuccessful();
    }

    @Override
    public void close() {
        // Without an earlier commit, ending the transaction rolls back every change made since
        // openReader or openWriter.
        helper.getWritableDatabase().endTransaction();
    }

    @Override
    public List<JSONObject> getRecords() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int count() {
        throw new UnsupportedOperationException();
    }

    @Override
    public JSONObject getObject() {
        throw new UnsupportedOperationException();
    }
}
