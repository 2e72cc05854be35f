/*
 * Holds the DeviceInfo passed to init in a static field so that getId can read it anywhere.
 * Alongside it are small null-aware helpers for maps, value counts, equality, stack traces and
 * reading text files.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class DeviceIdentity {
    private static DeviceInfo info;

    static void init(DeviceInfo deviceInfo) {
        info = deviceInfo;
    }

    static String getId() {
        // Returns null until init has been called with a DeviceInfo.
        return info == null ? null : info.id;
    }

    static <K> Map<K, Object> checkedMap(Map<?, ?> map, Class<K> keyType) {
        Map<K, Object> checked = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Each key is cast to keyType, so a key of another type throws ClassCastException,
            // while a null key passes the cast. Values are kept as they are.
            checked.put(keyType.cast(entry.getKey()), entry.getValue());
        }
        return checked;
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static String describeException(Throwable e) {
        return Logger.stackTraceOf(e);
    }

    static boolean matches(String a, String b) {
        // Null-aware equality: two nulls match, and a single null matches nothing.
        return a == null ? b == null : a.equals(b);
    }

    static String readText(File file) {
        try {
            // A missing file and an unreadable file both give null. Contents are decoded as UTF-8.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
