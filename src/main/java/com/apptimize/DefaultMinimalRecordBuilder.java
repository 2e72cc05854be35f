/*
 * Concrete builder whose build turns this builder's fields into a MinimalRecord.
 */
package com.apptimize;

final class DefaultMinimalRecordBuilder extends MinimalRecordBuilder<DefaultMinimalRecordBuilder> {
    DefaultMinimalRecordBuilder(RecordType type) {
        super(type);
    }

    @Override
    DebugFlags build() {
        return new MinimalRecord(this);
    }
}
