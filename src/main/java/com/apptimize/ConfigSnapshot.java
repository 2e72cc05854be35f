/*
 * Pairs a timestamp with a detail string; the Date passed in is the same object the getter
 * returns, so changes made to it show through.
 */
package com.apptimize;

import java.util.Date;

final class ConfigSnapshot {
    private final Date timestamp;
    private final String detail;

    ConfigSnapshot(Date timestamp, String detail) {
        this.timestamp = timestamp;
        this.detail = detail;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getDetail() {
        return detail;
    }
}
