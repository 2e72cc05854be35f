/*
 * Reads a saved config snapshot from a named file in the app's private files directory and stamps
 * it with the file's modification time. loadSnapshot consumes the file: once a snapshot is read,
 * the file is deleted, so a successful delete means it is read at most once.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

final class SnapshotStore {

    static ConfigSnapshot loadSnapshot(Context context, ApptimizeContext apptimizeContext, String name) {
        ConfigSnapshot snapshot = loadRemoteSnapshot(context, apptimizeContext, name);
        if (snapshot != null) {
            getFile(context, name).delete();
        }
        return snapshot;
    }

    static ConfigSnapshot loadRemoteSnapshot(Context context, ApptimizeContext apptimizeContext, String name) {
        File file = getFile(context, name);
        // A missing path, or a path that is a directory, gives null rather than an error.
        return file.isFile() ? new ConfigSnapshot(new Date(file.lastModified()), DeviceIdentity.readText(file)) : null;
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    static File getDirectory(Context context) {
        return context.getFilesDir();
    }
}
