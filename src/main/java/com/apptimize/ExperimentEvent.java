/*
 * Defines an event that adds a list of EventNode objects to the timestamp and tuning constant it
 * passes to BaseEvent. It supplies its type name through getTypeName and writes the nodes under a
 * single key in writeJson, using two strings decoded at class load.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentEvent extends BaseEvent {
    private List<EventNode> nodes;
    private static final String[] STRINGS;

    // The string constants are stored encoded and decoded once when the class is loaded
    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }

    public ExperimentEvent(long ourTime, double tuningConstant, List<EventNode> nodes) {
        super(ourTime, tuningConstant);
        this.nodes = nodes;
    }

    @Override
    protected void writeJson(JSONObject result) throws JSONException {

        // Serialises all the nodes in one EventNode.toJson call and stores the result under the
        // second decoded string.
        result.put(STRINGS[1], EventNode.toJson(nodes));
    }

    @Override
    protected String getTypeName() {
        return STRINGS[0];
    }

    public List<EventNode> getNodes() {
        // Returns a read-only view, not a copy, so later changes to the list passed to the
        // constructor still show through.
        return Collections.unmodifiableList(nodes);
    }

    /**
     * XORs each char with a mask picked by index % 5 (89, 2, 78, 26, 100); the step is its own
     * inverse.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 26;
                    break;
                default:
                    mask = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
