/*
 * Read-only parsed form of a payload: a list of change segments, a version string and a key.
 * fromJson reads the three fields under names from the keys table. toJson hands this object to
 * JsonPayload for serialization. The keys table is visible in the package, so other classes can
 * use the same field names.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPayload {
    public final List<ChangeSegment> assignments;
    public final String version;
    public final String key;

    private SdkPayload(List<ChangeSegment> assignments, String version, String key) {
        // unmodifiableList gives a read-only view of the parsed list, not a copy.
        this.assignments = Collections.unmodifiableList(assignments);
        this.version = version;
        this.key = key;
    }

    /**
     * Throws JSONException if the array or either string is missing. The indexes are not in field
     * order: keys[0] names the segment array, keys[2] the version and keys[1] the key.
     */
    public static SdkPayload fromJson(JSONObject root) throws JSONException {
        return new SdkPayload(
                ChangeSegment.listFromJson(root.getJSONArray(keys[0])),
                root.getString(keys[2]),
                root.getString(keys[1])
        );
    }

    public JSONObject toJson() throws JSONException {
        return new JsonPayload(this);
    }

    /**
     * Entries are read by position, so reordering the table changes which JSON field feeds which
     * constructor argument.
     */
    static final String[] keys;

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 3;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 78;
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
