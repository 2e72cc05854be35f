/*
 * Task that, when run, asks its BatchUploader to upload the given batch number to the given URI,
 * so the upload can be queued on an executor.
 */
package com.apptimize;

import java.net.URI;

class UploadTask
extends BaseTask {
    final BatchUploader uploader;
    final URI uri;
    final int batchNumber;

    UploadTask(BatchUploader uploader, URI uri, int batchNumber) {
        this.uploader = uploader;
        this.uri = uri;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        this.uploader.uploadBatch(this.uri, this.batchNumber);
    }
}
