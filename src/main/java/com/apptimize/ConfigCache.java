/*
 * Builds a per-process environment object that decides whether diagnostic logging is active and
 * records the state of earlier runs. The constructor loads a cached and a remote snapshot through
 * SnapshotStore. It then reads and deletes a process-specific cache file, checks device-id sets
 * kept in PrefsStore as JSON arrays, and sets the optedOut, matchedDevice and ready flags.
 * beginConfiguration writes a timestamp file and endConfiguration deletes it, so a file still
 * present at the next construction means an earlier begin had no matching end. applyRemoteConfig
 * can later switch ready on, log formats messages while ready, and flushSnapshots turns the
 * gathered state into events.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache {

    private static final String TAG;

    /**
     * Lookup table filled once in the static initializer by passing each entry through decode;
     * every message, preference key, file prefix and charset name below is taken from it by index.
     */
    private static final String[] strings;

    /**
     * Null when the constructor returns early, which is why beginConfiguration and
     * endConfiguration check it before touching the file.
     */
    private final File cacheFile;

    private final Context appContext;

    private final boolean debugMode;

    private final boolean optedOut;

    /**
     * Set from a leftover cache file or from the snapshot checks in the constructor; it is
     * appended to every log line and reported by flushSnapshots as a device-flag event.
     */
    private String cachedContent = null;

    private boolean matchedDevice = false;

    /**
     * Guarded by this object's monitor through isReady and setReady; applyRemoteConfig also
     * changes it inside a synchronized block.
     */
    private boolean ready = false;

    /**
     * Empty until the constructor finds the running process whose pid equals this one; the
     * file-name helpers branch on the empty value.
     */
    private String processName = "";

    ConfigSnapshot cachedSnapshot = null;

    ConfigSnapshot remoteSnapshot = null;

    static {
        // Encoded string table, decoded once when the class is loaded
        String[] encoded = {
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        TAG = ConfigCache.class.getSimpleName();
    }

    /**
     * XORs each char with a key picked by its position modulo 5, so index 7 uses 7 % 5 = 2 and key
     * 118, while indexes 0 and 5 both use 98; the result is interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }

    public ConfigCache(Context context, ApptimizeContext apptimizeContext, boolean enabled, boolean debugMode) {
        int flag = Apptimize.controlFlag;
        this.appContext = context.getApplicationContext();
        this.debugMode = debugMode;
        // With both flags false, the object ends ready, not opted out and with no cache file, and
        // no disk or preference access happens.
        if (!debugMode && !enabled) {
            this.cachedContent = null;
            this.matchedDevice = false;
            this.ready = true;
            this.optedOut = false;
            this.cacheFile = null;
            return;
        }
        // Below KitKat the same inert state is used, and a warning is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.cachedContent = null;
            this.matchedDevice = false;
            this.ready = true;
            this.optedOut = false;
            this.cacheFile = null;
            Apptimize.logWarning(strings[6]);
            return;
        }
        if (enabled) {
            try {
                int myPid = android.os.Process.myPid();
                // Any failure in the service lookup or iteration is swallowed, leaving processName
                // empty so the file names fall back to their shared forms.
                Iterator<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(strings[11])).getRunningAppProcesses().iterator();
                while (true) {
                    if (!processes.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo process = processes.next();
                    if (process.pid == myPid) {
                        this.processName = process.processName;
                        break;
                    }
                    // A nonzero Apptimize.controlFlag ends the scan after the first process
                    // whether or not it matched.
                    if (flag != 0) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The snapshots are loaded before the cache file is opened because their file names depend
        // on processName, which was resolved just above.
        this.cachedSnapshot = SnapshotStore.loadSnapshot(context, apptimizeContext, getPrimaryFileName());
        if (this.cachedSnapshot != null) {
            Logger.trace(TAG, strings[15] + this.cachedSnapshot.getTimestamp().getTime() + " " + this.cachedSnapshot.getTimestamp() + strings[16] + this.cachedSnapshot.getDetail());
        }
        this.remoteSnapshot = SnapshotStore.loadRemoteSnapshot(context, apptimizeContext, getRemoteFileName());
        if (this.remoteSnapshot != null) {
            Logger.trace(TAG, strings[17] + this.remoteSnapshot.getTimestamp().getTime() + " " + this.remoteSnapshot.getTimestamp());
        }
        // The cache-file read runs under a relaxed StrictMode thread policy, and the finally block
        // restores the caller's policy even if the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.cacheFile = new File(context.getCacheDir(), getCacheFileName());
            this.cachedContent = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
        if (this.cachedContent != null) {
            recordDeviceId();
            // The file is removed once read, so its content counts for this start only.
            this.cacheFile.delete();
        }
        // When the first piece of the cached snapshot's split detail equals a stored marker, a
        // stored value replaces cachedContent, even one read from the cache file, and the device
        // id is recorded.
        if (this.cachedSnapshot != null && this.cachedSnapshot.getDetail() != null && this.cachedSnapshot.getDetail().length() > 0) {
            String[] parts = this.cachedSnapshot.getDetail().split("");
            if (parts.length > 0 && parts[0].equals(strings[8])) {
                this.cachedContent = strings[13];
                recordDeviceId();
            }
        }
        // The cached snapshot is older than a minute past the remote one
        if (this.cachedContent == null && this.cachedSnapshot != null && this.remoteSnapshot != null && this.cachedSnapshot.getTimestamp().getTime() < this.remoteSnapshot.getTimestamp().getTime() + 60000L) {
            this.cachedContent = strings[10];
            recordDeviceId();
        }
        // optedOut and matchedDevice both compare this device's id against sets read from
        // preferences, so they survive restarts.
        Set<String> optedOutDevices = loadStringSet(strings[12]);
        this.optedOut = optedOutDevices.contains(DeviceIdentity.getId());
        Logger.trace(TAG, strings[14] + this.optedOut + strings[9] + optedOutDevices);
        this.matchedDevice = loadStringSet(strings[7]).contains(DeviceIdentity.getId());
        // A device not in the matched set starts not ready, and applyRemoteConfig can switch it on
        // later.
        this.ready = this.matchedDevice;
    }

    static void init(Context context, ApptimizeContext apptimizeContext) {
        Apptimize.environment = new ConfigCache(context, apptimizeContext, apptimizeContext.enabled, apptimizeContext.debugEnabled);
    }

    /**
     * Returns false whenever log handles the message, which happens whenever ready is true;
     * otherwise the result is the negation of optedOut.
     */
    public boolean isAvailable(String message) {
        return !log(ApptimizeOptions.LogLevel.WARNING, TAG, message) && !this.optedOut;
    }

    /**
     * Writes the clock timestamp to the cache file; if endConfiguration never runs, the next
     * constructor finds the file and treats its text as cachedContent.
     */
    public void beginConfiguration(ApptimizeContext apptimizeContext) {
        if (this.cacheFile != null) {
            writeCacheFile(String.valueOf(apptimizeContext.getClock().getTimestamp()));
        }
    }

    public void endConfiguration() {
        if (this.cacheFile != null) {
            deleteCacheFile();
        }
    }

    /**
     * Reads the whole file as one token with a charset and delimiter from the table; a read
     * failure is traced and returns null, and the scanner is closed on every path.
     */
    public String readCacheFile() {
        if (!this.cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String content = null;
        try {
            try {
                scanner = new Scanner(this.cacheFile, strings[22]);
                content = scanner.useDelimiter(strings[21]).next();
                if (scanner != null) {
                    scanner.close();
                }
            } catch (Exception e) {
                Logger.trace(TAG, strings[23] + e);
                if (scanner != null) {
                    scanner.close();
                }
            }
            return content;
        } catch (Throwable th) {
            if (scanner != null) {
                scanner.close();
            }
            throw th;
        }
    }

    /**
     * Loads the id set under one preference key, adds this device's id (a duplicate leaves the set
     * unchanged), and stores it as a JSON array under another key.
     */
    private void recordDeviceId() {
        String deviceId = DeviceIdentity.getId();
        Logger.notice(TAG, strings[26] + this.cachedContent);
        Set<String> deviceIds = loadStringSet(strings[24]);
        deviceIds.add(deviceId);
        saveStringSet(strings[25], new JSONArray(deviceIds).toString());
    }

    /**
     * The saved-device set is written to preferences first; the finally block still checks the
     * matched set if that save throws.
     */
    public void applyRemoteConfig(JSONObject json) {
        Set<String> matchedDevices = parseStringSet(json, strings[31]);
        try {
            Set<String> savedDevices = parseStringSet(json, strings[30]);
            saveStringSet(strings[32], new JSONArray(savedDevices).toString());
        } finally {
            if (matchedDevices.contains(DeviceIdentity.getId())) {
                boolean newlyEnabled = false;
                // Reading and setting ready under the lock means only the call that moves it from
                // false to true sees newlyEnabled.
                synchronized (this) {
                    if (!this.ready) {
                        newlyEnabled = true;
                    }
                    this.ready = true;
                    this.matchedDevice = true;
                }
                // onDeviceEnabled is called outside the lock and only on the first enabling
                // transition.
                if (newlyEnabled) {
                    Apptimize.onDeviceEnabled();
                }
            }
        }
    }

    /**
     * Includes the device id, and the process name when one was found, so each process and device
     * has its own cache file.
     */
    private String getCacheFileName() {
        return this.processName.equals("") ? strings[36] + DeviceIdentity.getId() : strings[35] + this.processName + DeviceIdentity.getId();
    }

    private String getPrimaryFileName() {
        return this.processName.equals("") ? strings[33] : strings[34] + this.processName;
    }

    private String getFallbackFileName() {
        return strings[29];
    }

    private String getRemoteFileName() {
        return this.processName.equals("") ? strings[28] : strings[27] + this.processName;
    }

    public synchronized boolean isReady() {
        return this.ready;
    }

    public String getPrimaryFilePath(Context context) {
        return SnapshotStore.getFile(context, getPrimaryFileName()).getAbsolutePath();
    }

    public String getFallbackFilePath(Context context) {
        // BuildFlags.useBaseDirectory picks between the app storage directory and the snapshot
        // directory for the same file name.
        return (BuildFlags.useBaseDirectory ? new File(AppUtils.getStorageDir(), getFallbackFileName()) : SnapshotStore.getFile(context, getFallbackFileName())).getAbsolutePath();
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns false without logging while not ready; otherwise it builds the line and returns true
     * after dispatching it.
     */
    public boolean log(ApptimizeOptions.LogLevel logLevel, String tag, String message) {
        int flag = Apptimize.controlFlag;
        if (!isReady()) {
            return false;
        }
        // The prefix shows the device id for a matched device, a debug marker in debug mode, or a
        // plain marker otherwise; a nonzero controlFlag always picks the plain one.
        String prefix = (this.matchedDevice && flag == 0) ? strings[3] + DeviceIdentity.getId() + strings[5] : (this.debugMode && flag == 0) ? strings[4] : strings[1];
        String cachedNote = "";
        if (this.cachedContent != null) {
            cachedNote = strings[2] + this.cachedContent;
        }
        String text = prefix + cachedNote + strings[0] + message;
        // Each case falls through to the next one while the control flag is set
        switch (LogLevelMap.caseIndex[logLevel.ordinal()]) {
            // The case index comes from LogLevelMap for the level's ordinal; with controlFlag at
            // zero, each case logs at its own level and returns, and any unmapped value logs
            // nothing.
            case 1:
                Logger.verbose(tag, text);
                if (flag == 0) {
                    return true;
                }
            case 2:
                Logger.debug(tag, text);
                if (flag == 0) {
                    return true;
                }
            case 3:
                Logger.info(tag, text);
                if (flag == 0) {
                    return true;
                }
            case 4:
                Logger.warning(tag, text);
                if (flag == 0) {
                    return true;
                }
            case 5:
                Logger.error(tag, text);
                return true;
            default:
                return true;
        }
    }

    /**
     * Returns true only if the bytes were written and flushed and the stream closed without error;
     * disk writes are allowed under StrictMode for the duration.
     */
    public synchronized boolean writeCacheFile(String content) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream stream = null;
            boolean written;
            try {
                stream = new FileOutputStream(this.cacheFile);
                byte[] bytes = content.getBytes(strings[41]);
                stream.write(bytes, 0, bytes.length);
                stream.flush();
                written = true;
            } catch (IOException e) {
                written = false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        // A close failure overrides an earlier success and makes the method return
                        // false.
                        return false;
                    }
                }
            }
            return written;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * True only while the device is neither opted out nor ready.
     */
    public synchronized boolean isEnabled() {
        return !(this.optedOut || this.ready);
    }

    /**
     * A missing key gives an empty set, and malformed JSON is logged and yields whatever elements
     * were added before the error.
     */
    private synchronized Set<String> loadStringSet(String key) {
        int flag = Apptimize.controlFlag;
        HashSet<String> values = new HashSet<>();
        String stored = PrefsStore.getInstance().getString(this.appContext, key, null);
        if (stored != null) {
            try {
                JSONArray array = new JSONArray(stored);
                int i = 0;
                while (i < array.length()) {
                    values.add(array.getString(i));
                    i++;
                    // With a nonzero controlFlag only the first array element is read.
                    if (flag != 0) {
                        break;
                    }
                }
            } catch (JSONException e) {
                Logger.exception(TAG, strings[37], e);
            }
        }
        return values;
    }

    private synchronized void saveStringSet(String key, String value) {
        PrefsStore.getInstance().putString(this.appContext, key, value);
    }

    /**
     * A missing or non-array key yields an empty set, and an element that cannot be read as a
     * string is logged and skipped.
     */
    private static Set<String> parseStringSet(JSONObject json, String key) {
        int flag = Apptimize.controlFlag;
        HashSet<String> values = new HashSet<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            int i = 0;
            while (i < array.length()) {
                try {
                    values.add(array.getString(i));
                } catch (JSONException e) {
                    Logger.exception(TAG, strings[18], e);
                }
                i++;
                if (flag != 0) {
                    break;
                }
            }
        }
        return values;
    }

    /**
     * Each call sends at most one snapshot report, because cachedSnapshot is cleared after
     * dispatch so later calls skip it.
     */
    public void flushSnapshots(ApptimizeContext apptimizeContext) {
        if (this.cachedSnapshot != null) {
            HashMap snapshotInfo = new HashMap();
            if (this.cachedSnapshot.getDetail() != null && this.cachedSnapshot.getDetail().length() > 0) {
                snapshotInfo.put(strings[19], this.cachedSnapshot.getDetail());
            }
            apptimizeContext.getEvents().dispatch(EventType.SNAPSHOT_REPORT, snapshotInfo);
            this.cachedSnapshot = null;
        }
        if (this.cachedContent != null && this.cachedContent.length() != 0) {
            HashMap flagInfo = new HashMap();
            flagInfo.put(strings[20], this.cachedContent);
            apptimizeContext.getEvents().dispatch(EventType.DEVICE_FLAGGED, flagInfo);
            // With controlFlag at zero, a device-flag event from cachedContent stops here, so the
            // opted-out event is not sent as well.
            if (Apptimize.controlFlag == 0) {
                return;
            }
        }
        if (this.optedOut) {
            apptimizeContext.getEvents().dispatch(EventType.DEVICE_FLAGGED, null);
        }
    }

    /**
     * Walks the snapshot directory and passes each file whose name starts with one of three stored
     * prefixes back through loadSnapshot; an empty or unreadable directory does nothing.
     */
    public static void clearStaleFiles(Context context, ApptimizeContext apptimizeContext) {
        int flag = Apptimize.controlFlag;
        File[] files = SnapshotStore.getDirectory(context).listFiles();
        if (files != null && files.length > 0) {
            int length = files.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    return;
                }
                File file = files[i];
                if (file.getName().startsWith(strings[40]) || file.getName().startsWith(strings[39]) || file.getName().startsWith(strings[38])) {
                    SnapshotStore.loadSnapshot(context, apptimizeContext, file.getName());
                }
                i++;
                // A nonzero controlFlag stops the walk after the first file.
                if (flag != 0) {
                    return;
                }
            }
        }
    }
}
