package com.apptimize;

import java.util.HashMap;

final class ChecksumMismatchHandler extends HashMap<String, Object> {
    ChecksumMismatchHandler(ChecksumMismatchLogTask task, String processName) {
        put("", task.owner.val$name);
        put("", processName);
        put("", task.owner.val$msgChecksum);
        put("", task.owner.val$myChecksum);
    }
}
