/*
 * Base for ValueChange descriptors built from a JSONObject, whose subclasses must supply a label
 * and a description. Its string form is the ValueChange string followed by a constant suffix.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract class AbstractJsonDescriptor extends ValueChange {

    protected AbstractJsonDescriptor(JSONObject js) { super(js); }

    public abstract String getLabel();
    public abstract String getDescription();

    private static final String TO_STRING_SUFFIX = decode("");

    @Override
    public String toString() {
        return super.toString() + TO_STRING_SUFFIX;
    }

    // Reverses the XOR masking applied to the string constant.
    private static String decode(String masked) {
        int[] key = {48, 12, 101, 63, 29};
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with the key entry at its index modulo five, so the key
            // repeats along a string of any length.
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
}
