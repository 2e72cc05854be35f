/*
 * Base builder parameterized by its own subtype; it holds a record type, and subclasses return
 * DebugFlags from build.
 */
package com.apptimize;

abstract class BareRecordBuilder<T extends BareRecordBuilder<T>> {
    final RecordType type;

    BareRecordBuilder(RecordType type) {
        this.type = type;
    }

    abstract DebugFlags build();
}
