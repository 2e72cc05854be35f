package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

final class EntryUploader {
    final EventReporter2 this$0;

    EntryUploader(EventReporter2 outer) {
        this$0 = outer;
    }

    static void _access$100(EntryUploader uploader) {
        throw new UnsupportedOperationException();
    }

    static void _access$700(EntryUploader uploader, BareRecordBuilder<?> entry, EntryStoreFlushing flushing) {
        throw new UnsupportedOperationException();
    }

    void add(String tag, BareRecordBuilder<?> entry, EntryStoreFlushing flushing) {
        throw new UnsupportedOperationException();
    }

    void processResponse(List entries, HttpURLConnection connection) {
        throw new UnsupportedOperationException();
    }
}
