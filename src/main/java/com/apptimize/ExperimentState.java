/*
 * Declares a package-private contract that exposes a version number and a list of upload URL
 * strings.
 */
package com.apptimize;

import java.util.List;

interface ExperimentState {
    int getVersion();
    List<String> getUploadUrls();
}
