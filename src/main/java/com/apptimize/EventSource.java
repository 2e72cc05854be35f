package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface EventSource {
    public JSONObject toJson();

    public List<AttributeMap> getEvents();

    public void flush(boolean enabled, Set<EventSource> sources);

    public SelectorTree getStatus();

    public void merge(Set<EventSource> sources);
}
