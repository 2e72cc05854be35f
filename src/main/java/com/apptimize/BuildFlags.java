/*
 * Static build switches, each false until some code assigns it.
 */
package com.apptimize;

final class BuildFlags {
    static boolean qaLogs;
    static boolean useBaseDirectory;
    static boolean disabled;
    static boolean logAllErrors;
}
