package com.apptimize;

final class AccessorFactory {
    static <T, V> PropertyBinding<T, V> create(Class<V> viewType, Class<T> valueType, String name) {
        throw new UnsupportedOperationException();
    }
}
