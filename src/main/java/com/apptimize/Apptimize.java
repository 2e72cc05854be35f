/*
 * Public static entry point. setup validates the properties and calls start. start resets
 * readiness and builds a fresh ApptimizeContext with its reporter, state handler and worker, then
 * initializes services, runs the SDK configuration on the caller's thread and schedules the
 * SetupTask. Most other public methods build a small task or lookup object and run it, some on the
 * caller's thread and some through TaskScheduler. Listener fields are static and can be set before
 * setup; attachListeners hands them to the controller each time it runs with a controller present.
 */
package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
    static ActivityListenerRegistry application;
    static ActivityLifecycleTracker lifecycleTracker;
    static ActivityStateTracker stateTracker;
    static ExperimentRuntime controller;
    static ExecutorService dispatcher;
    static SetupTask setupTask;
    static StateHandler stateHandler;
    /**
     * The same map instance is passed to each new StateHandler that start builds.
     */
    static final Map<String, String> store = new HashMap<>();

    static final AtomicBoolean ready = new AtomicBoolean();
    /**
     * Replaced with a new latch of count 1 on every start, so code waiting on it must read the
     * field after start to get the current one.
     */
    static CountDownLatch metadataLatch = new CountDownLatch(1);
    /**
     * Copy-on-write, so the list can be iterated while listeners are added or removed, without
     * locking.
     */
    static final List<OnExperimentsProcessedListener> listeners = new CopyOnWriteArrayList<>();
    static OnExperimentRunListener experimentRunListener;
    static OnTestRunListener testRunListener;
    static OnTestEnrollmentChangedListener enrollmentListener;
    static boolean mode;
    static Map<Object, Object> variantOverrides = new HashMap<>();
    static Map<Object, Object> experimentOverrides = new HashMap<>();

    public static void setup(Context context, String appKey) {
        setup(context, appKey, new ApptimizeOptions(), new Properties());
    }

    public static void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        ExperimentRuntime.validateProperties(properties);
        start(new SetupTask(context.getApplicationContext(), appKey, options, properties));
    }

    /**
     * Order matters here. setupTask is assigned before anything reads options(), and state exists
     * before the reporter, state handler and services that take it are built. ConfigureSdkTask
     * runs on the calling thread, so its work is done before setup returns; only the SetupTask
     * runs later through TaskScheduler.
     */
    static void start(SetupTask setup) {
        if (DebugConfig.traceEnabled) {
            TraceLogger.getInstance(setup.context);
        }
        setupTask = setup;
        ready.set(false);
        metadataLatch = new CountDownLatch(1);
        // The reporter receives true only when AppUtils finds no activity in another process.
        state = new ApptimizeContext(new Reporter(!AppUtils.hasActivityInOtherProcess(setup.context)),
                new RefreshPolicy(0, 0L), true, false);
        state.getReporter().start(setup.context, state.getEvents());
        stateHandler = new StateHandler(new StateHandler.Owner(state, store));
        dispatcher = TaskScheduler.getWorker();
        ExperimentRuntime.initializeServices(setup.primary, setup.secondary, setup.context, state);
        new ConfigureSdkTask(setup.properties, setup.context).run();
        TaskScheduler.schedule(setup);
    }

    /**
     * shutdown is queued through TaskScheduler, while restart runs RestartTask at once on the
     * caller's thread, so the two take effect at different points relative to scheduled work.
     */
    public static void shutdown() {
        TaskScheduler.schedule(new ShutdownTask());
    }

    public static void restart() {
        new RestartTask(true).run();
    }

    public static void setMode(boolean mode) {
        new SetModeTask(mode).run();
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ProcessedListenerTask(listener).run();
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ListenerTaskGroup(listener).run();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        new SetListenerTask(listener).run();
    }

    public static void setOnTestRunListener(OnTestRunListener listener) {
        // The field is stored under the class lock even before setup. attachListeners then
        // forwards it only if a controller exists, and onReady forwards it again.
        synchronized (Apptimize.class) {
            testRunListener = listener;
        }
        attachListeners();
    }

    public static void setOnTestEnrollmentChangedListener(OnTestEnrollmentChangedListener listener) {
        synchronized (Apptimize.class) {
            enrollmentListener = listener;
        }
        attachListeners();
    }

    public static void runTest(String testName, ApptimizeTest test) {
        // Rethrows the RuntimeException the lookup reports; a null result returns normally.
        RuntimeException failure = new TestFailureLookup(test, testName, options()).compute();
        if (failure != null) {
            throw failure;
        }
    }

    public static <T> ApptimizeVar<T> createVariable(String name, Class<T> type, T defaultValue) {
        return new VarLookup(ApptimizeVar.of(name, type, defaultValue)).compute();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getVariableValue(ApptimizeVar<T> variable) {
        // The cast is unchecked, so a value of the wrong type shows up as a ClassCastException
        // only at the caller.
        return (T) new ObjectVariable(VariableUtils.getDefaultValue(variable), variable, options()).compute();
    }

    public static double getDoubleVariable(String name, double defaultValue) {
        return new DoubleVariable(defaultValue, name, options()).compute();
    }

    public static int getIntVariable(String name, int defaultValue) {
        return new IntVariable(defaultValue, name, options()).compute();
    }

    public static String getStringVariable(String name, String defaultValue) {
        return new StringVariable(defaultValue, name, options()).compute();
    }

    public static Object getUserAttribute(String name) {
        return new AttributeLookup(name).compute();
    }

    public static Map<Long, Map<String, Object>> getEnrollmentData() {
        return new EnrollmentDataLookup(options()).compute();
    }

    public static String getUserId() {
        return new UserIdLookup().compute();
    }

    public static String getSessionId() {
        return new SessionIdLookup().compute();
    }

    public static void setUserId(String userId) {
        // Before setup there is no state handler, and the id is dropped with no task and no
        // warning.
        if (stateHandler != null) {
            TaskScheduler.schedule(new UserIdSetTask(stateHandler, userId));
        }
    }

    public static void forceVariant(long variantId) {
        new ActivateVariantTask(variantId).run();
    }

    public static void clearForcedVariant(long variantId) {
        new ClearForcedVariantTask(variantId).run();
    }

    public static void clearAllForcedVariants() {
        // Uses the same task as clearForcedVariant, with null in place of a variant id.
        new ClearForcedVariantTask(null).run();
    }

    public static void refresh() {
        new ScheduleTask().run();
    }

    private static ApptimizeOptions options() {
        // Returns null until setup has run, so lookups made before then receive null options.
        return setupTask == null ? null : setupTask.options;
    }

    static boolean isSupported() {
        return AppUtils.isEligibleAbi();
    }

    static void onReady() {
        attachListeners();
    }

    static void attachListeners() {
        // Uses the same lock as the listener setters. All three current values are passed on every
        // call, including any that are still null.
        synchronized (Apptimize.class) {
            if (controller != null) {
                controller.addExperimentRunListener(experimentRunListener);
                controller.addTestRunListener(testRunListener);
                controller.addEnrollmentListener(enrollmentListener);
            }
        }
    }

    static void logWarning(String message) {
        Logger.warn(logTag, message);
    }

    static void onDeviceEnabled() {
        disable();
    }

    static void disable() {
        shutdown();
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
        CUSTOMER_USER_ID_CHANGED,
        VARIANT_CHANGED
    }
}
