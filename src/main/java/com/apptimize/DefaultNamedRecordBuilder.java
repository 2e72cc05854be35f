package com.apptimize;

final class DefaultNamedRecordBuilder extends NamedRecordBuilder<DefaultNamedRecordBuilder> {
    DefaultNamedRecordBuilder(RecordType type) {
        super(type);
    }
}
