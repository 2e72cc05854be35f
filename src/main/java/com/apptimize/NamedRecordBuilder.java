/*
 * A fluent builder base that adds a name, an identifier and a property map to a record builder.
 * Each setter returns the concrete subtype through the self-typed parameter, so calls chain
 * without casts. The static accessors read the fields back.
 */
package com.apptimize;

import java.util.Map;

abstract class NamedRecordBuilder<T extends NamedRecordBuilder<T>> extends BareRecordBuilder<T> {
    private String name;
    private ApptimizeKeyed identifier;
    private Map<String, Object> properties;

    NamedRecordBuilder(RecordType type) {
        super(type);
    }

    T setName(String name) {
        this.name = name;
        return self();
    }

    T setIdentifier(ApptimizeKeyed identifier) {
        this.identifier = identifier;
        return self();
    }

    T setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    /**
     * The unchecked cast holds as long as each subclass passes itself as T.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    static String nameOf(NamedRecordBuilder<?> builder) {
        return builder.name;
    }

    static ApptimizeKeyed identifierOf(NamedRecordBuilder<?> builder) {
        return builder.identifier;
    }

    static Map<String, Object> propertiesOf(NamedRecordBuilder<?> builder) {
        return builder.properties;
    }
}
