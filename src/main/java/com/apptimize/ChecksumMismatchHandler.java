package com.apptimize;

import java.util.HashMap;

final class ChecksumMismatchHandler extends HashMap<String, Object> {
    ChecksumMismatchHandler(ChecksumMismatchLogTask task, String processName) {
        put("", task.owner.visitorId);
        put("", processName);
        put("", task.owner.messageChecksum);
        put("", task.owner.localChecksum);
    }
}
