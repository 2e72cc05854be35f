package com.apptimize;

final class DefaultTimingRecordBuilder extends TimingRecordBuilder<DefaultTimingRecordBuilder> {
    DefaultTimingRecordBuilder(RecordType type) {
        super(type);
    }
}
