/*
 * Wraps a nullable bucket number, which the static bucketOf reads from a given source.
 */
package com.apptimize;

class BucketSource {
    private final Integer bucket;

    BucketSource(Integer bucket) {
        this.bucket = bucket;
    }

    static Integer bucketOf(BucketSource source) {
        return source.bucket;
    }
}
