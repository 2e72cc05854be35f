/*
 * Map that starts with one entry, stored under a key set at class load. The entry's value is the
 * checksum CryptoUtil computes over DeviceIdentity's description of the given exception. The
 * owning ErrorEvent and the exception are also kept as fields.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorMap
extends HashMap<String, Object> {
    private static final String errorKey;
    final Exception exception;
    final ErrorEvent owner;

    ErrorMap(ErrorEvent errorEvent, Exception exception) {
        this.owner = errorEvent;
        this.exception = exception;
        // The put comes after both fields are assigned, because describeException reads
        // this.exception. As a result, every instance starts out holding this single entry.
        this.put(errorKey, CryptoUtil.checksumObject(DeviceIdentity.describeException(this.exception)));
    }

    static {
        // Runs once at class load, so errorKey is ready before any constructor calls put with it.
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        errorKey = new String(chars).intern();
    }
}
