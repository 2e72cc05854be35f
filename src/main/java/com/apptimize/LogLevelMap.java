/*
 * Maps each log level's ordinal to a 1-based case index. For example, the first level gets 1 and
 * the third gets 3.
 */
package com.apptimize;

final class LogLevelMap {
    static final int[] caseIndex = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        for (ApptimizeOptions.LogLevel level : ApptimizeOptions.LogLevel.values()) {
            caseIndex[level.ordinal()] = level.ordinal() + 1;
        }
    }
}
