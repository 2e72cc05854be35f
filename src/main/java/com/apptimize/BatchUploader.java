package com.apptimize;

import java.net.URI;

final class BatchUploader {
    void uploadBatch(URI uri, int batchNumber) {
        throw new UnsupportedOperationException();
    }
}
