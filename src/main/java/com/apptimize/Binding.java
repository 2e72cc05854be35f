/*
 * Wraps a JSON object as a node of the visitable tree: fromJson wraps the object as given and
 * toJson returns that same object. The node has no children.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

class Binding implements NodeVisitable {
    private final JSONObject json;

    private Binding(JSONObject json) {
        this.json = json;
    }

    static Binding fromJson(JSONObject json, ApptimizeContext context) {
        return new Binding(json);
    }

    JSONObject toJson() {
        return json;
    }

    @Override
    public boolean accept(NodeVisitor visitor) {
        // Returns false without calling the visitor, so a visitor never sees a Binding through
        // accept.
        return false;
    }

    @Override
    public List<NodeVisitable> getChildren() {
        return Collections.emptyList();
    }
}
