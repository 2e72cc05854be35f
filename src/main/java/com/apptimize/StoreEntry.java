package com.apptimize;

final class StoreEntry<T> extends ValueInfo {
    private StringParser<T> parser;
    private ResultCallback<T> callback;

    StoreEntry(Object marker) {
    }

    static <T> StringParser<T> _access$200(StoreEntry<T> entry) {
        return entry.parser;
    }

    static <T> StringParser<T> _access$202(StoreEntry<T> entry, StringParser<T> parser) {
        return entry.parser = parser;
    }

    static <T> ResultCallback<T> _access$300(StoreEntry<T> entry) {
        return entry.callback;
    }

    static <T> ResultCallback<T> _access$302(StoreEntry<T> entry, ResultCallback<T> callback) {
        return entry.callback = callback;
    }
}
