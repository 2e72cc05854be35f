/*
 * Writes string entries by name, with remove, commit and close for the batch.
 */
package com.apptimize;

interface StoreWriter {
    void putString(String name, String value);

    void remove(String name);

    void commit();

    void close();
}
