package com.apptimize;

final class DefaultSampleListRecordBuilder extends SampleListRecordBuilder<DefaultSampleListRecordBuilder> {
    DefaultSampleListRecordBuilder(RecordType type) {
        super(type);
    }
}
