/*
 * Concrete builder whose build turns this builder's collected fields into a NamedRecord.
 */
package com.apptimize;

final class DefaultNamedRecordBuilder extends NamedRecordBuilder<DefaultNamedRecordBuilder> {
    DefaultNamedRecordBuilder(RecordType type) {
        super(type);
    }

    @Override
    DebugFlags build() {
        return new NamedRecord(this);
    }
}
