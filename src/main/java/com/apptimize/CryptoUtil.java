/*
 * Static helpers for reading a stream fully, for building order-independent bytes and Adler-32
 * checksums from maps and text, and for checking that values are Serializable.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;

final class CryptoUtil {
    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static byte[] checksumMap(Map<String, ?> map) {
        // Copying into a TreeMap sorts the keys, so equal maps give the same bytes whatever their
        // iteration order. For example, {b=2, a=1} and {a=1, b=2} both yield the bytes of "{a=1,
        // b=2}".
        return String.valueOf(new TreeMap<>(map)).getBytes(StandardCharsets.UTF_8);
    }

    static void updateChecksum(Adler32 checksum, byte[] bytes) {
        checksum.update(bytes);
    }

    static Object checksumObject(String text) {
        Adler32 checksum = new Adler32();
        checksum.update(text.getBytes(StandardCharsets.UTF_8));
        // Returns the Adler-32 value of the text's UTF-8 bytes, boxed as a Long.
        return checksum.getValue();
    }

    static void checkSerializable(Object[] values) {
        for (Object value : values) {
            // Null entries pass. The first non-serializable value stops the check with its class
            // name.
            if (value != null && !(value instanceof Serializable)) {
                throw new IllegalArgumentException(value.getClass().getName());
            }
        }
    }

    static String rsaEncrypt(String text) {
        throw new UnsupportedOperationException();
    }
}
