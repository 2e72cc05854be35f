/*
 * A record builder base that only passes its record type up to BareRecordBuilder.
 */
package com.apptimize;

abstract class MinimalRecordBuilder<T extends MinimalRecordBuilder<T>> extends BareRecordBuilder<T> {
    MinimalRecordBuilder(RecordType type) {
        super(type);
    }
}
