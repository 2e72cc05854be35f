package com.apptimize;

final class DefaultMinimalRecordBuilder extends MinimalRecordBuilder<DefaultMinimalRecordBuilder> {
    DefaultMinimalRecordBuilder(RecordType type) {
        super(type);
    }
}
