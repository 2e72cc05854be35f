package com.apptimize;

final class DefaultBareRecordBuilder extends BareRecordBuilder<DefaultBareRecordBuilder> {
    DefaultBareRecordBuilder(RecordType type) {
        super(type);
    }
}
