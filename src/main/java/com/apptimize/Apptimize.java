package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    static int flowGuard = 0;
    static int controlFlag = 0;

    static ApptimizeContext state;
    static ConfigCache environment;
    static ConfigLoader application;
    static ActivityLifecycleTracker lifecycleTracker;
    static ActivityStateTracker stateTracker;
    static ExperimentRuntime controller;
    static ExecutorService dispatcher;

    static final AtomicBoolean ready = new AtomicBoolean();
    static CountDownLatch metadataLatch = new CountDownLatch(1);
    static final List<OnExperimentsProcessedListener> listeners = new CopyOnWriteArrayList<>();
    static OnExperimentRunListener b;
    static boolean mode;
    static Map<Object, Object> variantOverrides = new HashMap<>();
    static Map<Object, Object> experimentOverrides = new HashMap<>();

    static boolean isSupported() {
        return AppUtils.isEligibleAbi();
    }

    static void onReady() {
        c();
    }

    static void c() {
        OnExperimentRunListener listener;
        synchronized (Apptimize.class) {
            listener = b;
        }
        if (controller != null && listener != null) {
            controller.addExperimentRunListener(listener);
        }
    }

    static void logWarning(String message) {
        Logger.warn(logTag, message);
    }

    static void onDeviceEnabled() {
        disable();
    }

    static void disable() {
        TaskScheduler.schedule(new ShutdownTask());
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolled(ApptimizeTestInfo testInfo);

        void onUnenrolled(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED
    }
}
