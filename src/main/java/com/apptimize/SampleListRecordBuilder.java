/*
 * Self-typed record builder for sample lists; it adds id and entry collections, which static
 * accessors read from a builder of any type argument.
 */
package com.apptimize;

import java.util.Collection;

abstract class SampleListRecordBuilder<T extends SampleListRecordBuilder<T>> extends BareRecordBuilder<T> {
    private Collection<Long> ids;
    private Collection<SampleEntry> entries;

    SampleListRecordBuilder(RecordType type) {
        super(type);
    }

    static Collection<Long> idsOf(SampleListRecordBuilder<?> builder) {
        return builder.ids;
    }

    static Collection<SampleEntry> entriesOf(SampleListRecordBuilder<?> builder) {
        return builder.entries;
    }
}
