/*
 * A map of the details of a checksum mismatch, filled from the task's owner with the visitor id
 * and both checksums, plus the given process name.
 */
package com.apptimize;

import java.util.HashMap;

final class ChecksumMismatchDetails extends HashMap<String, Object> {
    ChecksumMismatchDetails(ChecksumMismatchLogTask task, String processName) {
        put("", task.owner.visitorId);
        put("", processName);
        put("", task.owner.messageChecksum);
        put("", task.owner.localChecksum);
    }
}
