/*
 * Record builder that adds start, end and elapsed times; the static accessors take a wildcard
 * builder, so they read those three private fields from a builder of any type parameter.
 */
package com.apptimize;

abstract class TimingRecordBuilder<T extends TimingRecordBuilder<T>> extends BareRecordBuilder<T> {
    private long startTime;
    private long endTime;
    private long elapsed;

    TimingRecordBuilder(RecordType type) {
        super(type);
    }

    static long startTimeOf(TimingRecordBuilder<?> builder) {
        return builder.startTime;
    }

    static long endTimeOf(TimingRecordBuilder<?> builder) {
        return builder.endTime;
    }

    static long elapsedOf(TimingRecordBuilder<?> builder) {
        return builder.elapsed;
    }
}
