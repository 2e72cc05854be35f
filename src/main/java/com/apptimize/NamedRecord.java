/*
 * Record of type NAMED that carries a name, a keyed identifier and a property map copied from its
 * builder. fillJson writes the name and the identifier's key through writeExtras, then writes the
 * properties as a nested JSONObject.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class NamedRecord
extends DebugFlags {
    private final String name;
    private final ApptimizeKeyed identifier;
    private final Map<String, Object> properties;

    public static NamedRecordBuilder<?> create() {
        return new DefaultNamedRecordBuilder(RecordType.NAMED);
    }

    protected NamedRecord(NamedRecordBuilder<?> builder) {
        super(builder);
        this.name = NamedRecordBuilder.nameOf(builder);
        this.identifier = NamedRecordBuilder.identifierOf(builder);
        // The builder's map is copied before being wrapped, so later changes to the builder do not
        // reach this record.
        this.properties = Collections.unmodifiableMap(new HashMap<>(NamedRecordBuilder.propertiesOf(builder)));
    }

    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        this.writeExtras(json);
        json.put("", new JSONObject(this.properties));
    }

    @Override
    protected void writeExtras(JSONObject json) throws JSONException {
        json.put("", this.name);
        // identifier must be non-null at this point, or the getKey call throws
        // NullPointerException.
        json.put("", this.identifier.getKey());
    }
}
