/*
 * Map of error details that also keeps the ErrorEvent, the error code and the details as fields.
 * The constructor puts the code and the details text under two names from the keys table. The
 * object can therefore be passed wherever a String-to-Object map is expected.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorDetailsMap extends HashMap<String, Object> {
    final ErrorEvent errorEvent;
    final String errorCode;
    final String details;

    ErrorDetailsMap(ErrorEvent errorEvent, String errorCode, String details) {
        this.errorEvent = errorEvent;
        this.errorCode = errorCode;
        this.details = details;
        // The keys table is filled by the static initializer, which runs at class initialization
        // before any constructor. It is ready here even though it is declared further down.
        put(keys[1], this.errorCode);
        put(keys[0], this.details);
    }

    private static final String[] keys;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 18;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        keys = decoded;
    }

}
