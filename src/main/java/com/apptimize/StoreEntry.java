/*
 * A ValueInfo that pairs a parser with a result callback for one stored value of type T. The
 * static accessors read and set those two fields, and each setter returns the value it stored. The
 * marker argument is ignored.
 */
package com.apptimize;

final class StoreEntry<T> extends ValueInfo {
    private StringParser<T> parser;
    private ResultCallback<T> callback;

    StoreEntry(Object marker) {
    }

    static <T> StringParser<T> parserOf(StoreEntry<T> entry) {
        return entry.parser;
    }

    static <T> StringParser<T> setParser(StoreEntry<T> entry, StringParser<T> parser) {
        return entry.parser = parser;
    }

    static <T> ResultCallback<T> callbackOf(StoreEntry<T> entry) {
        return entry.callback;
    }

    static <T> ResultCallback<T> setCallback(StoreEntry<T> entry, ResultCallback<T> callback) {
        return entry.callback = callback;
    }
}
