/*
 * Decodes Base64 text into raw bytes, using Android's default decoding flags.
 */
package com.apptimize;

import android.util.Base64;

final class DataDecoder {
    static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
