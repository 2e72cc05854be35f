/*
 * A single-entry map that stores the given error code under a fixed key, which is decoded once
 * when the class loads.
 */
package com.apptimize;

import java.util.HashMap;

final class ErrorCodeMap extends HashMap<String, Object> {

    final String errorCode;

    private final static String key;

    static {
        // the key is stored XOR-encoded with a five-byte key
        char[] chars = "".toCharArray();
        // Each character is XORed with the mask chosen by its position modulo five, so characters
        // 0 and 5 use the same mask.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 67; break;
                case 1: mask = 127; break;
                case 2: mask = 97; break;
                case 3: mask = 26; break;
                default: mask = 120; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning gives every instance the same canonical key string.
        key = new String(chars).intern();
    }

    ErrorCodeMap(String code) {
        errorCode = code;
        // Each new map starts with exactly one entry, holding the code under that key.
        put(key, errorCode);
    }

}
