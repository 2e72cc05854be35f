/*
 * Contract for event sources that serialize to JSON and return a SelectorTree snapshot. Its walks,
 * such as propagate and collectNodes, pass a shared Set of sources from one source to the next.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventSource {
    public JSONObject toJson() throws JSONException;

    public List<AttributeMap> collectPaths();

    public void propagate(boolean enabled, Set<EventSource> sources);

    public SelectorTree getSnapshot();

    public void collectNodes(Set<EventSource> sources);
}
