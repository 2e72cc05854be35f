/*
 * Holds one string value and writes it out as a JSON object with two entries: a fixed key paired
 * with a fixed table entry, and another fixed key paired with the stored value. The static
 * initializer builds the three-entry table once, storing results in slots 0, 1 and 2 in turn.
 * toJson reads slots 1, 0 and 2, so it depends on that initializer having run.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StringProperty extends JsonProperty {
    private String value;
    /**
     * Built by the static initializer with exactly three interned strings, which toJson reads by
     * index.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] table = new String[3];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        // Each outer pass turns one input string into one table entry stored at slot, and nextCase
        // chains the passes. The default case fills slot 0 and moves to case 0, case 0 fills slot
        // 1, and case 1 fills slot 2 and publishes the table.
        outer: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A one-character input starts in the transform state; any other length goes first to
            // the end-of-input check.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // The key depends on the character's position modulo 5, so positions 0, 5
                        // and 10 share the first key, positions 1, 6 and 11 share the second, and
                        // so on.
                        switch (pos % 5) {
                            case 0:
                                key = 116;
                                break;
                            case 1:
                                key = 17;
                                break;
                            case 2:
                                key = 44;
                                break;
                            case 3:
                                key = 53;
                                break;
                            default:
                                key = 83;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                // Once pos reaches the length, every character has been transformed, and the
                // buffer is interned as the finished entry.
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[slot] = decoded;
                            strings = table;
                            break outer;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    private StringProperty(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put(strings[1], strings[0]);
        o.put(strings[2], this.value);
        return o;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Package-level constructor; the marker argument is ignored and only selects this overload.
     */
    StringProperty(String value, MarkerInterface marker) {
        this(value);
    }
}
