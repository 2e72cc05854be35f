/*
 * Concrete builder whose build turns this builder's state into a BareRecord.
 */
package com.apptimize;

final class DefaultBareRecordBuilder extends BareRecordBuilder<DefaultBareRecordBuilder> {
    DefaultBareRecordBuilder(RecordType type) {
        super(type);
    }

    @Override
    DebugFlags build() {
        return new BareRecord(this);
    }
}
