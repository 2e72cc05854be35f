/*
 * Wraps one configured data store, sync handler, context object, two dispatchers and the startup
 * settings, and routes the public calls of the SDK into them. Instance methods mostly forward to
 * dataStore, and the ones that change stored settings then ask syncHandler for a sync when one
 * exists. getVariableValue and the test runners check the stored entry against what the caller
 * declared, and fall back to default values or a baseline run when those checks fail. Static
 * helpers read and validate a Properties object against tables built once in the static
 * initializer. initializeServices sets up the dispatchers and shared caches in a fixed order.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExperimentRuntime {

    private static final String TAG = ExperimentRuntime.class.getSimpleName();
    private  final boolean enabled;
    private final String appId;
    private final Context appContext;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final ApptimizeConfig dataStore;
    private final SyncHandler syncHandler;
    private final ApptimizeContext settings;
    private final Dispatcher primaryDispatcher;
    private final Dispatcher secondaryDispatcher;
    private final EventReporter eventReporter;

    /**
     * Nothing is checked here: each argument, null included, is kept as given, and the getters
     * below hand most of them back unchanged.
     */
    public ExperimentRuntime(ApptimizeConfig dataStore, SyncHandler syncHandler, ApptimizeContext settings, Context appContext, String appId, Dispatcher primaryDispatcher, Dispatcher secondaryDispatcher, ApptimizeOptions options, Properties properties, boolean enabled, EventReporter eventReporter) {
        // ApptimizeContext.flowFlag is read once on entry; when it is set, constructing a runtime
        // also raises the shared static Counters.count by one.
        boolean flowFlag = ApptimizeContext.flowFlag;
        this.dataStore = dataStore;
        this.syncHandler = syncHandler;
        this.settings = settings;
        this.appContext = appContext;
        this.appId = appId;
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        this.eventReporter = eventReporter;
        if (flowFlag) {
            Counters.count++;
        }
    }

    /**
     * Exposes the same dataStore that the forwarding methods here write to, so changes made
     * through it are seen by those methods too.
     */
    public ApptimizeConfig getStore() {
        return dataStore;
    }

    public EventReporter getEventReporter() {
        return eventReporter;
    }

    public SyncHandler getSyncHandler() {
        return syncHandler;
    }

    /**
     * Returns the reporter held by settings, not settings itself; a null settings object makes
     * this throw NullPointerException.
     */
    public Reporter getSettings() {
        return settings.getReporter();
    }


    public void setUserId(String userId) {
        dataStore.setCustomerUserId(userId);
    }

    /**
     * Goes to dataStore.recordValue, while recordMetric uses dataStore.trackAmount; the two are
     * separate entry points of the store.
     */
    public void recordValue(String key, double value) {
        dataStore.recordValue(key, value);
    }

    public void recordMetric(String key, double value) {
        dataStore.trackAmount(key, value);
    }

    public void trackEvent(String name, ApptimizeKeyed event, Map<String, Object> properties) {
        // The properties map is first copied into a new HashMap, so later changes the caller makes
        // to its own map do not reach the store; a null map makes the copy constructor throw
        // NullPointerException.
        dataStore.trackEvent(name, event, new HashMap<String, Object>(properties));
    }

    public void applyOverrides(Map<String, Object> overrides) {
        // The store is written before a sync is requested, so the sync runs against the new
        // values; with no syncHandler the change is only stored.
        dataStore.setSettings(overrides);
        SyncHandler syncHandler = getSyncHandler();
        if (syncHandler != null) {
            syncHandler.requestSync();
        }
    }

    /**
     * Same write-then-sync order as applyOverrides, for one key under the given target.
     */
    public void setAttribute(SettingKey target, String key, Object value) {
        dataStore.putSetting(target, key, value);
        SyncHandler syncHandler = getSyncHandler();
        if (syncHandler != null) {
            syncHandler.requestSync();
        }
    }

    /**
     * Passes the whole map to dataStore.updateSettings in one call, followed by a single sync
     * request rather than one per key.
     */
    public void setAttributes(SettingKey target, Map<String, Object> attributes) {
        dataStore.updateSettings(target, attributes);
        SyncHandler syncHandler = getSyncHandler();
        if (syncHandler != null) {
            syncHandler.requestSync();
        }
    }

    /**
     * Clears what is stored under target, then requests a sync like the other writers.
     */
    public void clearAttribute(SettingKey target) {
        dataStore.clearSetting(target);
        SyncHandler syncHandler = getSyncHandler();
        if (syncHandler != null) {
            syncHandler.requestSync();
        }
    }

    /**
     * Whatever map dataStore returns is handed back directly; this method makes no copy of its
     * own.
     */
    public Map<String, Object> getAttributes(SettingKey target) {
        return dataStore.getSettingsMap(target);
    }

    /**
     * Shortcut for getAttributeValue with SettingKey.USER_ATTRIBUTES.
     */
    public Object getUserAttribute(String key) {
        return getAttributeValue(SettingKey.USER_ATTRIBUTES, key);
    }

    public Object getAttributeValue(SettingKey target, String key) {
        return dataStore.getSettingValue(target, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return dataStore.getTestInfoMap();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        return dataStore.getInstantUpdateInfos();
    }

    public Map<Long, Map<String, Object>> getEnrollmentData() {
        return dataStore.getEnrollmentData();
    }

    /**
     * Returns the stored value only when an entry exists, its type string equals the declared
     * type, and, if the variable declares a description, the entry is a DescribedEntry with an
     * equal description; every other path returns the declared default. Example: a variable
     * declared with description "a" whose stored entry carries "b" logs a warning, dispatches
     * VARIABLE_MISMATCH and yields the default. The (T) casts are unchecked, so a wrong runtime
     * type would surface as a ClassCastException at the caller.
     */
    public <T> T getVariableValue(ApptimizeVar<T> apptimizeVar) {
        Object defaultValue = VariableUtils.getDefaultValue(apptimizeVar);
        String variableName = VariableUtils.getName(apptimizeVar);
        FlaggedValue variable = dataStore.getVariant(variableName);

        // A missing entry is only logged at debug level and does not dispatch VARIABLE_MISMATCH,
        // unlike the checks below.
        if (variable == null) {
            Logger.debug(TAG, lookupStrings[15] + ConfigItem.describeKey(variableName) + lookupStrings[11]);

            return (T) defaultValue;
        }

        String variableType = VariableUtils.getType(apptimizeVar);

        if (!variable.getType().equals(variableType)) {
            Logger.warn(TAG, lookupStrings[13] + ConfigItem.describeKey(variableName) + lookupStrings[20] + variable.getType() + lookupStrings[17]);
            // The mismatch event carries a null payload, so listeners receive only the event type.
            settings.getEvents().dispatch(EventType.VARIABLE_MISMATCH, null);
            return (T) defaultValue;
        }

        String expectedDescription = VariableUtils.getDescription(apptimizeVar);

        // The description check runs only when the declared variable has one; a stored description
        // of null never equals a non-null expected one, so it counts as a mismatch.
        if (expectedDescription != null) {
            if (!(variable instanceof DescribedEntry)) {
                Logger.warn(TAG, lookupStrings[10] + ConfigItem.describeKey(variableName) + lookupStrings[9]);
                settings.getEvents().dispatch(EventType.VARIABLE_MISMATCH, null);
                return (T) defaultValue;
            }

            String dashboardDescription = ((DescribedEntry) variable).getDescription();
            if (!expectedDescription.equals(dashboardDescription)) {
                Logger.warn(TAG, lookupStrings[14] + ConfigItem.describeKey(variableName) + lookupStrings[19] + dashboardDescription + lookupStrings[12]);
                settings.getEvents().dispatch(EventType.VARIABLE_MISMATCH, null);
                return (T) defaultValue;
            }
        }

        // handleKey is reached only after every check above has passed, so missing or mismatched
        // variables are never reported to it.
        dataStore.handleKey(variableName);

        Object value;
        // An unusable entry yields the default, except when ApptimizeContext.flowFlag is set, in
        // which case its stored value is used anyway.
        if (variable.isUnusable()) {
            value = defaultValue;
            if (ApptimizeContext.flowFlag) {
                value = variable.getValue();
            }
        } else {
            value = variable.getValue();
        }

        // Logs at info level the value actually returned, which may be the default chosen just
        // above.
        Logger.info(TAG, lookupStrings[16] + ConfigItem.describeKey(variableName) + lookupStrings[18] + value);
        return (T) value;
    }

    /**
     * Logs first, then saves the name through AppUtils with appContext before updating dataStore;
     * a null name is logged with a fixed placeholder from lookupStrings and is still passed on as
     * null to both.
     */
    public void setUserName(String userName) {
        TraceLogger.logInfo(lookupStrings[0] + (userName == null ? lookupStrings[1] : userName));
        AppUtils.saveUserName(appContext, userName);
        dataStore.setUserName(userName);
    }

    public String getUserId() {
        return dataStore.getCustomerUserId();
    }

    public String getSessionId() {
        return dataStore.getSessionId();
    }

    /**
     * Forwards to dataStore.setExperimentRunListener; the two methods below follow the same
     * pattern with their own setters.
     */
    public void addExperimentRunListener(Apptimize.OnExperimentRunListener experimentRunListener) {
        dataStore.setExperimentRunListener(experimentRunListener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        dataStore.setTestRunListener(testRunListener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener enrollmentChangedListener) {
        dataStore.setEnrollmentListener(enrollmentChangedListener);
    }

    /**
     * The processed listener is the only kind in this class with a matching remove method; both
     * calls go straight to dataStore.
     */
    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener experimentsProcessedListener) {
        dataStore.addProcessedListener(experimentsProcessedListener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener experimentsProcessedListener) {
        dataStore.removeProcessedListener(experimentsProcessedListener);
    }

    /**
     * Filled once by the static initializer and wrapped as unmodifiable; validateProperties
     * rejects any property name not in it.
     */
    static final Set<String> allowedPropertyKeys;

    /**
     * Walks each name from properties.propertyNames(), which also covers names held in the
     * Properties defaults, writes each allowed value back trimmed, and stops at the first unknown
     * name by throwing InvalidPropertyException. Names handled before the failing one stay
     * trimmed, so the object can be left partly changed. Example: a value " 5000 " under an
     * allowed name becomes "5000", which the interval parsers below can then read.
     */
    public static void validateProperties(Properties properties) {
        boolean flowFlag = ApptimizeContext.flowFlag;
        for (Enumeration propertyKeys = properties.propertyNames(); propertyKeys.hasMoreElements();) {
            String key = (String) propertyKeys.nextElement();
            String value = properties.getProperty(key);

            // A null value also leads to the exception, with the same message as an unknown name.
            if (value != null && allowedPropertyKeys.contains(key)) {
                properties.setProperty(key, value.trim());
            } else {
                throw sneakyThrow(new InvalidPropertyException(lookupStrings[22] + key));
            }
            // When ApptimizeContext.flowFlag is set, the loop ends after the first name, so later
            // names are neither trimmed nor checked.
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * Three-way result: null when the property is absent, otherwise Boolean.valueOf, which is true
     * only for "true" in any letter case. Example: "yes", or " true" with a leading space, gives
     * false.
     */
    public static Boolean parseOptionalBoolean(Properties properties) {
        String result = properties.getProperty(lookupStrings[21]);
        if (result != null) {
            return Boolean.valueOf(result);
        }
        return null;
    }

    /**
     * Maps accepted values of the environment property to the name returned by getEnvironmentName;
     * serverMap and regionMap do the same for server and region. The three are built once in the
     * static initializer and cannot be changed afterwards.
     */
    static final Map<String, String> environmentMap;

    static final Map<String, String> serverMap;

    static final Map<String, String> regionMap;

    /**
     * If the first checked key is present, the raw value read from properties is returned without
     * going through environmentMap; otherwise lookupProperty resolves the other property through
     * the map. getServerName and getRegion use the same two-step pattern with their own keys and
     * maps.
     */
    public static String getEnvironmentName(Properties properties) {
        if (properties.containsKey(lookupStrings[68])) return properties.getProperty(lookupStrings[67]);
        return lookupProperty(properties, lookupStrings[69], environmentMap);
    }

    public static String getServerName(Properties properties) {
        if (properties.containsKey(lookupStrings[8])) return properties.getProperty(lookupStrings[7]);
        return lookupProperty(properties, lookupStrings[6], serverMap);
    }

    public static String getRegion(Properties properties) {
        if (properties.containsKey(lookupStrings[28])) return properties.getProperty(lookupStrings[26]);
        return lookupProperty(properties, lookupStrings[27], regionMap);
    }

    /**
     * Returns null when propertyName is absent, the mapped value when its value is a key of
     * resolutionMap, and otherwise throws InvalidPropertyException naming the property and the
     * value. containsKey looks only at the Properties table itself, not its defaults, so a name
     * set only as a default is treated as absent.
     */
    private static String lookupProperty(Properties properties, String propertyName, Map<String, String> resolutionMap) {
        if (properties.containsKey(propertyName)) {
            String propertyValue = properties.getProperty(propertyName);
            if (!resolutionMap.containsKey(propertyValue)) {
                throw sneakyThrow(new InvalidPropertyException(lookupStrings[24] + propertyName + lookupStrings[23] + propertyValue));
            }
            return resolutionMap.get(propertyValue);
        }
        return null;
    }

    /**
     * Yields an interval only when a server name resolves to non-null; with no server the interval
     * property is ignored and null is returned, and an unknown server value throws from
     * getServerName first. Values under 3000 ms are raised to 3000 with a notice. Example: "500"
     * becomes 3000, "10000" stays 10000, and "abc" throws InvalidPropertyException. Long.parseLong
     * does not trim, so " 5000" fails unless validateProperties ran first.
     */
    public static Long getPollingIntervalMs(Properties properties) {
        String serverName = getServerName(properties);
        if (serverName == null) return null;

        String pollingInterval = properties.getProperty(lookupStrings[3]);
        if (pollingInterval != null) {
            try {
                Long pollingIntervalMs = Long.parseLong(pollingInterval);
                if (pollingIntervalMs == null) return null;
                if (pollingIntervalMs < 3000L) {
                    Logger.notice(TAG, lookupStrings[4]);
                    pollingIntervalMs = 3000L;
                }
                return pollingIntervalMs;
            } catch (NumberFormatException e) {
                throw sneakyThrow(new InvalidPropertyException(lookupStrings[5]));
            }
        }
        return null;
    }

    /**
     * Same rules as getPollingIntervalMs, including the server-name precondition and the 3000 ms
     * floor, applied to the retry interval property with its own messages.
     */
    public static Long getRetryIntervalMs(Properties properties) {
        String serverName = getServerName(properties);
        if (serverName == null) return null;

        String retryInterval = properties.getProperty(lookupStrings[71]);
        if (retryInterval != null) {
            try {
                Long retryIntervalMs = Long.parseLong(retryInterval);
                if (retryIntervalMs == null) return null;
                if (retryIntervalMs < 3000L) {
                    Logger.notice(TAG, lookupStrings[70]);
                    retryIntervalMs = 3000L;
                }
                return retryIntervalMs;
            } catch (NumberFormatException e) {
                throw sneakyThrow(new InvalidPropertyException(lookupStrings[72]));
            }
        }
        return null;
    }

    /**
     * Returns the raw value or null, with no trimming or validation.
     */
    public static String getStringProperty(Properties properties) {
        return properties.getProperty(lookupStrings[25]);
    }

    /**
     * Unlike parseOptionalBoolean, an absent property gives false rather than null.
     */
    public static boolean getFlag(Properties properties) {
        String result = properties.getProperty(lookupStrings[2]);
        if (result != null) {
            return Boolean.valueOf(result);
        }
        return false;
    }

    /**
     * Same parsing as getFlag for a different property; only "true" in any letter case turns
     * offline mode on.
     */
    public static boolean isOfflineMode(Properties properties) {
        String offlineMode = properties.getProperty(lookupStrings[73]);
        if (offlineMode != null) {
            return Boolean.valueOf(offlineMode);
        }
        return false;
    }

    /**
     * Runs initializeServices with the collaborators passed to the constructor.
     */
    public void initialize() {
        initializeServices(primaryDispatcher, secondaryDispatcher, appContext, settings);
    }

    /**
     * Steps run in this order: dispatcher delegates, PrefsStore, DeviceIdentity, then ConfigCache.
     * An exception from any step propagates and leaves the later steps not run.
     */
    public static void initializeServices(Dispatcher primaryDispatcher,
                                          Dispatcher secondaryDispatcher,
                                          Context appContext,
                                          ApptimizeContext settings) {
        initializeDispatchers(primaryDispatcher, secondaryDispatcher);

        PrefsStore.getInstance().init(appContext);

        // DeviceInfo is built from appContext and handed to DeviceIdentity.init.
        DeviceIdentity.init(DeviceInfo.from(appContext));

        // ConfigCache receives settings as well as appContext.
        ConfigCache.init(appContext, settings);
    }

    /**
     * StrictMode.allowThreadDiskWrites lifts the disk-write check for the calling thread and
     * returns the previous policy, which the finally block restores even if a delegate's
     * initialize throws. The primary delegate is initialized first; if it throws, the secondary
     * one is not initialized.
     */
    public static void initializeDispatchers(Dispatcher primaryDispatcher, Dispatcher secondaryDispatcher) {

        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryDispatcher.getDelegate().initialize();
            secondaryDispatcher.getDelegate().initialize();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public Context getContext() {
        return appContext;
    }

    public String getAppId() {
        return appId;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds a fresh TestEntry from testName and testId rather than reading one from dataStore;
     * because the entry is non-null, invokeTestMethod takes the method name from it and reports
     * the test key to dataStore.
     */
    public RuntimeException invokeTest(ApptimizeTest test, String testName, String testId) {
        return invokeTestMethod(test, new TestEntry(testName, testId, false, null, null), testName, dataStore);
    }

    /**
     * Looks the test up in dataStore under a key built from testName and runs it through
     * invokeTestMethod. If the lookup finds nothing, or finds an entry that is not a TestEntry,
     * testInfo stays null and the default method name is used. If the lookup itself throws, the
     * error is logged and the baseline runs instead; a RuntimeException from the baseline is
     * returned, not thrown.
     */
    public RuntimeException runTestByName(String testName, ApptimizeTest test) {
        TestEntry testInfo = null;

        try {
            String sanitizedName = KeyUtils.buildKey(lookupStrings[65], null, testName);

            FlaggedValue testParams = dataStore.getVariant(sanitizedName);

            if (testParams == null) {
                Logger.debug(TAG, lookupStrings[66] + testName + lookupStrings[63]);
            }
            // With ApptimizeContext.flowFlag set, a null entry also enters this block and takes
            // the info-log branch, since null is never an instance of TestEntry.
            if (testParams != null || ApptimizeContext.flowFlag) {
                if (testParams instanceof TestEntry) {
                    testInfo = (TestEntry) testParams;
                } else {
                    Logger.info(TAG, lookupStrings[62] + testName + lookupStrings[64]);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, lookupStrings[61], e);
            try {
                test.baseline();
                return null;
            } catch (RuntimeException ex) {
                return ex;
            }
        }

        return invokeTestMethod(test, testInfo, testName, dataStore);
    }

    /**
     * Returns null after a successful call or a fallback baseline run, and returns rather than
     * throws any RuntimeException raised along the way, so callers decide whether to rethrow.
     * Method lookup uses Class.getMethod, which finds only public methods, inherited ones
     * included, and here only those with no parameters. Throwables that are Errors are not caught
     * and propagate.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest test, TestEntry testInfo, String testName, ApptimizeConfig dataStore) {
        boolean flowFlag = ApptimizeContext.flowFlag;
        // Default method name used when testInfo is null; a non-null testInfo supplies its own
        // name.
        String methodName = lookupStrings[50];
        try {
            Method testMethod;
            if (testInfo != null) {
                methodName = testInfo.getMethodName();
            }
            try {
                testMethod = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                testMethod = null;
                String substitute = null;
                String displayMethodName = methodName;
                if (methodName.contains(lookupStrings[60])) {
                    substitute = methodName.replace(lookupStrings[30], lookupStrings[51]);
                } else if (methodName.contains(lookupStrings[55])) {
                    substitute = methodName.replace(lookupStrings[38], lookupStrings[37]);
                    displayMethodName = substitute;
                }
                // The substitute is tried once; if it also misses, testMethod stays null and the
                // baseline runs.
                if (null != substitute) {
                    try {
                        testMethod = test.getClass().getMethod(substitute);
                        methodName = substitute;
                    } catch (NoSuchMethodException substituteMissing) {
                        testMethod = null;
                    }
                }
                if (testMethod == null) {
                    Logger.warn(TAG, lookupStrings[44] + displayMethodName + lookupStrings[58] + testName + lookupStrings[29]);
                    // methodName is reassigned before test.baseline() so that, if the baseline
                    // throws, the outer catch logs under that label.
                    methodName = lookupStrings[31];
                    test.baseline();
                    return null;
                }
            }
            if (null != testInfo) {
                Logger.info(TAG, lookupStrings[47] + testName + lookupStrings[41] + methodName + lookupStrings[39]);
            }
            // Any declared exception type not assignable to RuntimeException, an Error subclass
            // included, sends control to the baseline instead of the test method; with flowFlag
            // set, only the first declared type is checked.
            for (Class<?> exceptionType : testMethod.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    Logger.warn(TAG, lookupStrings[32] + methodName + lookupStrings[33] + testName + lookupStrings[54]);
                    methodName = lookupStrings[49];
                    test.baseline();
                    return null;
                }
                if (flowFlag) {
                    break;
                }
            }
            // The test key goes to dataStore.handleKey before the invoke, so it is reported even
            // when the test method then throws; with no testInfo or no dataStore nothing is
            // reported.
            if (testInfo != null && dataStore != null) {
                dataStore.handleKey(KeyUtils.buildKey(lookupStrings[42], null, testName));
            }
            try {
                testMethod.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                Logger.info(TAG, lookupStrings[35] + methodName + lookupStrings[43] + testName + lookupStrings[52], e);
                methodName = lookupStrings[56];
                test.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown inside the test method is unwrapped and returned; any
                // other cause is logged and swallowed, returning null without running the
                // baseline.
                if (e.getCause() instanceof RuntimeException) {
                    Logger.info(TAG, lookupStrings[59] + methodName + lookupStrings[53] + testName + lookupStrings[34], e);
                    return (RuntimeException) e.getCause();
                } else {
                    Logger.info(TAG, lookupStrings[57] + methodName + lookupStrings[36] + testName + lookupStrings[45], e);
                    return null;
                }
            }
        } catch (RuntimeException e) {
            Logger.info(TAG, lookupStrings[40] + methodName + lookupStrings[48] + testName + lookupStrings[46], e);
            return e;
        }
    }

    /**
     * Holds 74 entries filled by the static initializer at class load; the messages, property keys
     * and method names above are read from it by index. Its initializer sits before the static
     * block, which writes into it, so the array exists by the time the block runs.
     */
    private static final String[] lookupStrings = new String[74];
    /**
     * Assigned by the static initializer; being public and non-final, other code can replace it
     * afterwards.
     */
    public static String sdkName;

    // Decodes the string table, then the property keys and the three lookup maps.
    static {
        // string is the encoded text for the slot at string_count, and num2 selects the next step;
        // starting at -1 sends the first pass to the default branch.
        String string = "";
        int string_count = 0;
        int num2 = -1;
        while (true) {
            char[] string_characters = decodeChars(string);
            String string_error = decodeString(string_characters);
            // Each case stores the decoded text at string_count, then sets the next state and
            // index. Trace: num2 -1 hits default and fills slot 0, state 0 fills slot 1, and so on
            // until state 72 fills slot 73, so all 74 slots are written exactly once.
            switch (num2) {
                case 0:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 1;
                    string_count = 2;
                    continue;
                case 1:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 2;
                    string_count = 3;
                    continue;
                case 2:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 3;
                    string_count = 4;
                    continue;
                case 3:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 4;
                    string_count = 5;
                    continue;
                case 4:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 5;
                    string_count = 6;
                    continue;
                case 5:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 6;
                    string_count = 7;
                    continue;
                case 6:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 7;
                    string_count = 8;
                    continue;
                case 7:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 8;
                    string_count = 9;
                    continue;
                case 8:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 9;
                    string_count = 10;
                    continue;
                case 9:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 10;
                    string_count = 11;
                    continue;
                case 10:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 11;
                    string_count = 12;
                    continue;
                case 11:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 12;
                    string_count = 13;
                    continue;
                case 12:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 13;
                    string_count = 14;
                    continue;
                case 13:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 14;
                    string_count = 15;
                    continue;
                case 14:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 15;
                    string_count = 16;
                    continue;
                case 15:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 16;
                    string_count = 17;
                    continue;
                case 16:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 17;
                    string_count = 18;
                    continue;
                case 17:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 18;
                    string_count = 19;
                    continue;
                case 18:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 19;
                    string_count = 20;
                    continue;
                case 19:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 20;
                    string_count = 21;
                    continue;
                case 20:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 21;
                    string_count = 22;
                    continue;
                case 21:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 22;
                    string_count = 23;
                    continue;
                case 22:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 23;
                    string_count = 24;
                    continue;
                case 23:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 24;
                    string_count = 25;
                    continue;
                case 24:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 25;
                    string_count = 26;
                    continue;
                case 25:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 26;
                    string_count = 27;
                    continue;
                case 26:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 27;
                    string_count = 28;
                    continue;
                case 27:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 28;
                    string_count = 29;
                    continue;
                case 28:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 29;
                    string_count = 30;
                    continue;
                case 29:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 30;
                    string_count = 31;
                    continue;
                case 30:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 31;
                    string_count = 32;
                    continue;
                case 31:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 32;
                    string_count = 33;
                    continue;
                case 32:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 33;
                    string_count = 34;
                    continue;
                case 33:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 34;
                    string_count = 35;
                    continue;
                case 34:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 35;
                    string_count = 36;
                    continue;
                case 35:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 36;
                    string_count = 37;
                    continue;
                case 36:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 37;
                    string_count = 38;
                    continue;
                case 37:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 38;
                    string_count = 39;
                    continue;
                case 38:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 39;
                    string_count = 40;
                    continue;
                case 39:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 40;
                    string_count = 41;
                    continue;
                case 40:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 41;
                    string_count = 42;
                    continue;
                case 41:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 42;
                    string_count = 43;
                    continue;
                case 42:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 43;
                    string_count = 44;
                    continue;
                case 43:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 44;
                    string_count = 45;
                    continue;
                case 44:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 45;
                    string_count = 46;
                    continue;
                case 45:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 46;
                    string_count = 47;
                    continue;
                case 46:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 47;
                    string_count = 48;
                    continue;
                case 47:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 48;
                    string_count = 49;
                    continue;
                case 48:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 49;
                    string_count = 50;
                    continue;
                case 49:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 50;
                    string_count = 51;
                    continue;
                case 50:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 51;
                    string_count = 52;
                    continue;
                case 51:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 52;
                    string_count = 53;
                    continue;
                case 52:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 53;
                    string_count = 54;
                    continue;
                case 53:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 54;
                    string_count = 55;
                    continue;
                case 54:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 55;
                    string_count = 56;
                    continue;
                case 55:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 56;
                    string_count = 57;
                    continue;
                case 56:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 57;
                    string_count = 58;
                    continue;
                case 57:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 58;
                    string_count = 59;
                    continue;
                case 58:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 59;
                    string_count = 60;
                    continue;
                case 59:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 60;
                    string_count = 61;
                    continue;
                case 60:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 61;
                    string_count = 62;
                    continue;
                case 61:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 62;
                    string_count = 63;
                    continue;
                case 62:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 63;
                    string_count = 64;
                    continue;
                case 63:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 64;
                    string_count = 65;
                    continue;
                case 64:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 65;
                    string_count = 66;
                    continue;
                case 65:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 66;
                    string_count = 67;
                    continue;
                case 66:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 67;
                    string_count = 68;
                    continue;
                case 67:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 68;
                    string_count = 69;
                    continue;
                case 68:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 69;
                    string_count = 70;
                    continue;
                case 69:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 70;
                    string_count = 71;
                    continue;
                case 70:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 71;
                    string_count = 72;
                    continue;
                case 71:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 72;
                    string_count = 73;
                    continue;
                // The last state stores slot 73 and breaks out of the switch; the break after the
                // switch then ends the loop, which the other cases never reach because they use
                // continue.
                case 72:
                    lookupStrings[string_count] = string_error;
                    break;
                default:
                    lookupStrings[string_count] = string_error;
                    string = "";
                    num2 = 0;
                    string_count = 1;
                    continue;
            }
            break;
        }
        // Decoded with the same two helpers as the table and published through sdkName.
        String sdk_name = decodeString(decodeChars(""));
        sdkName = sdk_name;

        // The set holds up to ten names; because it is a HashSet, equal decoded names would
        // collapse into one entry.
        Set<String> propertyKeys = new HashSet<String>();
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        propertyKeys.add(decodeString(decodeChars("")));
        // The unmodifiable wrapper makes later add or remove calls throw
        // UnsupportedOperationException, so the accepted names are fixed after class load.
        allowedPropertyKeys = Collections.unmodifiableSet(propertyKeys);

        // Each map pairs an accepted property value with its resolved value; two pairs are added
        // per map, and a repeated key would overwrite the earlier value.
        Map<String, String> environments = new HashMap<String, String>();
        environments.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        environments.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        environmentMap = Collections.unmodifiableMap(environments);

        Map<String, String> servers = new HashMap<String, String>();
        servers.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        servers.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        serverMap = Collections.unmodifiableMap(servers);

        Map<String, String> regions = new HashMap<String, String>();
        regions.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        regions.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        regionMap = Collections.unmodifiableMap(regions);
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] decodeChars(String string) {
        char[] string_chars = string.toCharArray();

        // Strings of length zero or at least two are returned unchanged; toCharArray gives a fresh
        // array, so changing it in place leaves the input string untouched.
        if (string_chars.length < 2) {
            if (string_chars.length == 0) return string_chars;
            // The key here is 32 + 42 = 74; decodeString then XORs the same character again with
            // its position-0 key, 55.
            string_chars[0] ^= 32 + 42;
            return string_chars;
        }

        return string_chars;
    }

    // XORs every character with a five-value repeating key.
    private static String decodeString(char[] string_chars) {
        // Works in place on the array passed in, so the output of decodeChars is overwritten
        // before being wrapped in a new String.
        int string_length = string_chars.length;

		for (int i = 0; i < string_length; i++) {
			// The key depends only on i % 5: 0 gives 55, 1 gives 7, 2 gives 4, 3 gives 92 and 4
			// gives 74. Example: i = 7 gives 7 % 5 = 2, so that character is XORed with 4, and i =
			// 12 uses the same key.
			string_chars[i] ^= ( i % 5 == 0 ) ? 55 :
					( ( i % 5 == 2 ) ?
						   4 :
						   ( ( i % 5 == 3 ) ?
								 92 :
								 ( ( i % 5 == 1 ) ? 7 : 32 + 42 ) ) ) ;
		 }
        // intern returns the pooled instance, so equal decoded strings are the same object.
        return new String(string_chars).intern();
	}

    // Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException and the cast is erased, so the given
        // Throwable is thrown as it is without a checked-exception declaration. The method never
        // returns normally; its RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so the compiler treats that line as ending the path.
        throw (T) thrown;
    }
}
