/*
 * Abstract parser that turns an input stream into a value of type T, with url and label fields for
 * subclasses to use.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

abstract class BaseParser<T> {
    String url;
    String label;

    BaseParser(ApiClient apiClient, Object marker) {
    }

    abstract T parse(InputStream in) throws IOException;
}
