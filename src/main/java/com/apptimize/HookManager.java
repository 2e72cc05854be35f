package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Native method hooking needs the device runtime and a native library that this build does not have:
 * every hook reports itself unavailable.
 */
final class HookManager {
    static final String logTag = HookManager.class.getSimpleName();

    static boolean initialize(Context context, ApptimizeContext state, boolean qaLogs, String primaryPath, String fallbackPath) {
        return false;
    }

    static String getLastError() {
        return null;
    }

    static void markConfigured() {
    }

    static void startNative(ApptimizeContext state, Context context, String primaryPath, String fallbackPath) {
    }

    static boolean isGranted() {
        return false;
    }

    static boolean isSdkActive() {
        return isGranted();
    }

    /** Ends the section that {@link #isSdkActive()} opened; the SDK goes on. */
    static void shutdown() {
    }

    static boolean isRestrictedDevice() {
        return !isGranted();
    }

    static void addHook(Method method, MethodHookCallback callback) {
    }

    static Object onMethodInvoked(Object target, Method method, Object result, Object[] args) {
        return result;
    }

    static void resumeHooks() {
    }

    static void suspendHooks() {
    }
}
