/*
 * Record of type SAMPLE_LIST that holds a set of ids and a list of sample entries copied from its
 * builder. fillJson first writes the ids through writeExtras. It then collects the JSON of entries
 * whose start and end are both set, and adds that array under arrayKey only if it is not empty.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SampleListRecord
extends DebugFlags {
    private static final String arrayKey;
    private final Set<Long> ids;
    private final List<SampleEntry> entries;

    public static SampleListRecordBuilder<?> create() {
        return new DefaultSampleListRecordBuilder(RecordType.SAMPLE_LIST);
    }

    protected SampleListRecord(SampleListRecordBuilder<?> builder) {
        super(builder);
        // Ids are copied into a HashSet and made unmodifiable, while entries get a plain ArrayList
        // copy, so later changes to the builder reach neither.
        this.ids = Collections.unmodifiableSet(new HashSet<>(SampleListRecordBuilder.idsOf(builder)));
        this.entries = new ArrayList<>(SampleListRecordBuilder.entriesOf(builder));
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        boolean debug = DebugFlags.flag;
        this.writeExtras(json);
        JSONArray array = new JSONArray();
        for (SampleEntry entry : this.entries) {
            // An entry is skipped when either its start or its end equals -1. For example, an
            // entry with start 100 and end -1 is left out.
            if (entry.getStart() != -1L && entry.getEnd() != -1L) {
                array.put(entry.toJson());
            }
            if (debug) break;
        }
        // With no complete entries, the key is left out entirely instead of being written as an
        // empty array.
        if (array.length() > 0) {
            json.put(arrayKey, array);
        }
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        // The order of ids in the array follows HashSet iteration, not the order in the builder.
        json.put("", new JSONArray(this.ids));
    }

    static {
        // Runs once at class load, so arrayKey is set before fillJson uses it.
        char[] chars = "".toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        arrayKey = new String(chars).intern();
    }
}
