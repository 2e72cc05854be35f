package com.apptimize;

abstract class TimingRecordBuilder<T extends TimingRecordBuilder<T>> extends BareRecordBuilder<T> {
    private long startTime;
    private long endTime;
    private long elapsed;

    TimingRecordBuilder(RecordType type) {
        super(type);
    }

    static long _access$2000(TimingRecordBuilder<?> builder) {
        return builder.startTime;
    }

    static long _access$2100(TimingRecordBuilder<?> builder) {
        return builder.endTime;
    }

    static long _access$2200(TimingRecordBuilder<?> builder) {
        return builder.elapsed;
    }
}
