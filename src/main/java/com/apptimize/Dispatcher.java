/*
 * Holds a DatabaseHelper and returns it unchanged through getDelegate.
 */
package com.apptimize;

final class Dispatcher {
    private final DatabaseHelper delegate;

    Dispatcher(DatabaseHelper delegate) {
        this.delegate = delegate;
    }

    DatabaseHelper getDelegate() {
        return delegate;
    }
}
