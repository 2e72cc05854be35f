/*
 * Concrete builder whose build turns this builder's collected fields into a TimingRecord.
 */
package com.apptimize;

final class DefaultTimingRecordBuilder extends TimingRecordBuilder<DefaultTimingRecordBuilder> {
    DefaultTimingRecordBuilder(RecordType type) {
        super(type);
    }

    @Override
    DebugFlags build() {
        return new TimingRecord(this);
    }
}
