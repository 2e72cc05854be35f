package com.apptimize;

import org.json.JSONException;

/**
 * Converts between a serialized value (S) and the value a view holds (T).
 */
interface Converter<S, T> {
    S widen(T value) throws JSONException;

    T narrow(S value) throws JSONException;

    Class<S> getSourceClass();
}
