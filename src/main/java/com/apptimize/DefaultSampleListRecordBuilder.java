/*
 * Concrete builder whose build turns this builder's collected fields into a SampleListRecord
 * instance.
 */
package com.apptimize;

final class DefaultSampleListRecordBuilder extends SampleListRecordBuilder<DefaultSampleListRecordBuilder> {
    DefaultSampleListRecordBuilder(RecordType type) {
        super(type);
    }

    @Override
    DebugFlags build() {
        return new SampleListRecord(this);
    }
}
