package com.apptimize;

import java.util.Collection;

abstract class SampleListRecordBuilder<T extends SampleListRecordBuilder<T>> extends BareRecordBuilder<T> {
    private Collection<Long> ids;
    private Collection<SampleEntry> entries;

    SampleListRecordBuilder(RecordType type) {
        super(type);
    }

    static Collection<Long> _access$2400(SampleListRecordBuilder<?> builder) {
        return builder.ids;
    }

    static Collection<SampleEntry> _access$2500(SampleListRecordBuilder<?> builder) {
        return builder.entries;
    }
}
