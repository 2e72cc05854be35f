/*
 * Coordinates a user's experiment state. Refresh and run requests go to an experiment manager.
 * Feature lookups, tracked events and enrollment changes become queued reports, cached result
 * values and listener callbacks. The constructor wires the stores, builds the data source list,
 * attaches the sync scheduler, loads enrollment ids from the saved snapshot and ends with a first
 * refresh. Most public methods take the instance lock and return early once shutdown has set the
 * stopped flag. Listeners are read under the lock and called on the main thread outside it, and
 * every enrollment or processing notification drops the two cached info maps so the next read
 * rebuilds them.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApptimizeConfig {
    /**
     * Table of strings looked up by index for log messages, map keys and reflective names. It is
     * filled once in the static initializer and holds 81 entries, so valid indices run from 0 to
     * 80; the highest index used is 80, in setUserName.
     */
    private static final String[] STRINGS;
    /**
     * Log tag shared by every logger call in the class; it is the simple class name.
     */
    static final String TAG;

    static {
        String[] strings = new String[81];
        // Every slot is assigned before the table is published through the final field, so no
        // lookup ever sees a null entry.
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode("");
        }
        STRINGS = strings;
        // The tag is set after the table is built; neither depends on the other.
        TAG = ApptimizeConfig.class.getSimpleName();
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
        // Character i is combined with key slot i % 5, so the sixth character reuses the first
        // slot, the seventh the second, and so on. Applying the same XOR twice restores a
        // character, so the function is its own inverse.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // The result is interned, so equal strings share one instance across the table.
        return new String(chars).intern();
    }


    private final CacheFacade cache;
    private final SettingsStore settingsStore;
    private final AttributeStore attributeStore;
    private final ConfigSource configSource;
    private final PayloadStore payloadStore;
    private final ParticipationLog participationLog;
    /**
     * Supplies the refresh policy and the reporter; the reporter's passive flag decides how
     * adjustCounter handles its count.
     */
    ApptimizeContext apptimizeContext;
    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Copy-on-write list, so notifyProcessed can copy it and adders and removers can change it
     * without a concurrent-modification failure.
     */
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<>();
    private final PropertyProvider propertyProvider;
    /**
     * schedule() is called after most state changes for a deferred upload, and syncNow() from
     * finishRefresh for an immediate one.
     */
    final SyncScheduler syncScheduler;
    private String customerUserId;
    private UserIdProvider userIdProvider;
    private final ExperimentManager experimentManager;
    private final StateManager stateManager;
    /**
     * Queues enrollments, events, attributes and custom values until uploadPendingData hands them
     * to the scheduler.
     */
    final PendingReports eventReporter;
    /**
     * Volatile because many methods read it before taking the lock. It is only ever set to true,
     * in shutdown, so a stopped instance stays stopped.
     */
    volatile boolean stopped = false;
    /**
     * Enrollment ids added by enrollTest and removed by unenrollTest or clearEnrollments. They are
     * seeded from the saved snapshot, passed to every refresh and run, and written back by
     * saveEnrollmentIds.
     */
    private final Set<Long> enrollmentIds;
    /**
     * Forwarded unchanged to every experiment manager refresh and run call.
     */
    private boolean useCache;

    private final String apiKey;
    /**
     * A random UUID made once per instance, so each construction starts a new session id.
     */
    private final String sessionId = UUID.randomUUID().toString();
    final Context context;
    private final boolean debugEnabled;
    private final RefreshPolicy refreshPolicy;

    /**
     * Copy-on-write so listeners can be added while another thread iterates.
     */
    List<StartListener> startListeners = new CopyOnWriteArrayList<>();
    /**
     * Running balance of the adjustments counted by adjustCounter itself. Reaching exactly zero
     * triggers finishPending.
     */
    private int pendingCount = 0;
    /**
     * Stays null when the method lookup in the constructor throws NoSuchMethodException.
     */
    private BoundMethod bindingHandler;
    /**
     * Receives enrollment-used and event notifications; copy-on-write so the notify loops can run
     * outside the lock.
     */
    private List<EventCallback> callbacks;


    // Enrollment ids handled since the last state rebuild
    private final Set<Long> pendingIds;

    /**
     * Runs the PostRunTask submitted by scheduleRun off the caller's thread.
     */
    private BackgroundExecutor executor = new BackgroundExecutor(BackgroundExecutor.service);
    UiHelper helper;

    /**
     * Reflective handles to an optional bridge class, resolved by initReflection. invokeBridge
     * acts only when both are non-null.
     */
    private Method logMethod = null;
    private Method groupsMethod = null;

    /**
     * Null means stale. Every notify method, handleKey and notifyProcessed reset both caches, and
     * the getters rebuild them lazily.
     */
    private Map<String, ApptimizeTestInfo> testInfoCache = null;
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> instantUpdateCache = null;

    final boolean enabled;

    public ApptimizeConfig(StateManager stateManager, PendingReports eventReporter,
                           PayloadStore payloadStore, CacheFacade cache,
                           SettingsStore settingsStore, AttributeStore attributeStore,
                           ConfigSource configSource,
                           ParticipationLog participationLog,
                           Apptimize.OnExperimentRunListener onExperimentRunListener,
                           Apptimize.OnTestRunListener onTestRunListener,
                           Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener,
                           List<Apptimize.OnExperimentsProcessedListener> onProcessedListenerList,
                           PropertyProvider propertyProvider, String sdkKey,
                           String apiKey, String customerUserId, Map<String, Object> flags,
                           final Map<String, Object> attributes,
                           DataStore bundledConfigSource, DataStore persistentStorage,
                           DataSource localDataSource,
                           SyncScheduler syncScheduler, Context context,
                           ApptimizeContext apptimizeContext,
                           UserIdProvider userIdProvider, boolean enabled, boolean debugEnabled,
                           boolean useCache) {

        // The refresh policy is captured at construction; applyRefreshPolicy later copies its
        // run-count filter and window into the snapshot.
        this.refreshPolicy = apptimizeContext.getRefreshPolicy();
        this.stateManager = stateManager;
        this.eventReporter = eventReporter;
        this.payloadStore = payloadStore;
        this.cache = cache;
        this.settingsStore = settingsStore;
        this.attributeStore = attributeStore;
        this.configSource = configSource;
        this.participationLog = participationLog;
        this.propertyProvider = propertyProvider;
        this.apiKey = apiKey;
        this.customerUserId = customerUserId;
        this.syncScheduler = syncScheduler;
        this.context = context;
        this.apptimizeContext = apptimizeContext;

        experimentRunListener = onExperimentRunListener;
        // A null list is accepted and leaves the processed listeners empty.
        if (onProcessedListenerList != null) {
            processedListeners.addAll(onProcessedListenerList);
        }
        testRunListener = onTestRunListener;
        enrollmentListener = onTestEnrollmentChangedListener;

        this.enabled = enabled;
        this.userIdProvider = userIdProvider;
        this.debugEnabled = debugEnabled;
        this.useCache = useCache;

        // Bridge methods are resolved before any run notification can reach invokeBridge.
        initReflection();

        helper = new UiHelper(this);
        // The UI helper is created and initialized before the first refresh; notifyRun later uses
        // it to create and apply bindings.
        helper.init();

        // A failed method lookup is only logged at info level. Construction continues with
        // bindingHandler null.
        try {
            bindingHandler = new ReflectiveBinder(this)
                    .bind(STRINGS[24],
                            ApptimizeConfig.class.getDeclaredMethod("", Integer.class))
                    .build(apptimizeContext.getReporter());
        } catch (NoSuchMethodException e) {
            Logger.infoWithCause(TAG, STRINGS[23], e);
        }

        // Config changes from the source are routed back into this object through ConfigListener.
        configSource.setListener(new ConfigListener(this));

        // The sources are added in this order: user id source, the config source's data source,
        // then the local source. The list is handed unchanged to the experiment manager.
        List<DataSource> dataSourceList = new ArrayList<>();
        dataSourceList.add(new UserIdSource(userIdProvider));
        dataSourceList.add(configSource.getDataSource());
        dataSourceList.add(localDataSource);

        this.experimentManager = new ExperimentManager(stateManager, bundledConfigSource, persistentStorage,
                dataSourceList, this, userIdProvider, attributeStore, apiKey, customerUserId, sdkKey,
                apptimizeContext, configSource.getConfig());

        // The scheduler is attached only after the experiment manager exists.
        syncScheduler.attach(this);

        // The start callback is installed before the snapshot is read and before the first refresh
        // runs.
        experimentManager.setStartCallback(new ListenerStarter(this));

        ExperimentSnapshot experimentSnapshot = stateManager.getSnapshot();
        // With no saved snapshot, the enrollment ids start as an empty set.
        if(experimentSnapshot != null) {
            enrollmentIds = experimentSnapshot.getEnrollmentIds();
            Logger.info(TAG, STRINGS[22] + enrollmentIds.toString());
        } else {
            enrollmentIds = new HashSet<>();
        }

        pendingIds = new HashSet<>();
        callbacks = new CopyOnWriteArrayList<>();

        // The first refresh runs last, after every field that it or its callback may read has been
        // assigned.
        refresh(flags, attributes);
    }

    /**
     * Sends one unenroll notification, with reason CUSTOMER_USER_ID_CHANGED, for each variant
     * enrolled under the state's current customer user id. A null state does nothing.
     * setCustomerUserId calls it before the id changes.
     */
    private void unenrollChangedUsers(UserState userState){
        if( userState == null ) return;
        for(ABVariant variant : userState.getVariantsEnrolledBy(userState.getCustomerUserId())) {
            notifyUnenrolled(variant, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
        }
    }

    /**
     * Hands both states to UserState.diff with a DiffCallback bound to this object;
     * setCustomerUserId passes null as the old state.
     */
    private void applyUserChange(UserState oldState, UserState newState){
        UserState.diff(oldState, newState, new DiffCallback(this));
    }

    /**
     * Uses InitCallback as the completion task. Every refresh request from the constructor,
     * refresh(), enrollTest, unenrollTest and clearEnrollments comes through here.
     */
    private synchronized void refresh(Map<String, Object> flags, final Map<String, Object> attributes) {
        refresh(flags, attributes, new InitCallback(this));
    }

    private synchronized void refresh(Map<String, Object> flags, final Map<String, Object> attributes,
                                      BaseTask task) {
        // The non-short-circuit | makes both updates run; with || the attributes would be skipped
        // whenever the flags alone changed. settingsChanged is true if either store reported a
        // change.
        boolean settingsChanged = settingsStore.update(SettingKey.FLAGS, flags) |
                settingsStore.update(SettingKey.ATTRIBUTES, attributes);

        // The same pending-results object goes to the manager and to the callback, so both see one
        // set of results.
        final ResultSet pendingResults = cache.getPendingResults();
        experimentManager.refresh(pendingResults, enrollmentIds, useCache, getRunContext(),
                new RefreshCallback(this, settingsChanged, pendingResults, task));
    }

    /**
     * Runs after a refresh. It updates the participation log from the current user state,
     * optionally reports every enrolled id, then triggers an immediate sync when there is anything
     * new. For example, a result sequence of 5 against a last uploaded sequence of 3 syncs now;
     * with equal sequences it syncs only when the reporter holds pending data.
     */
    synchronized void finishRefresh(boolean notifyListeners, ResultSet results) {
        Logger.notice(TAG, STRINGS[21]);

        final UserState userState = getUserState();
        if (userState != null) {
            participationLog.update(userState);
        }

        if (notifyListeners) {
            List<EnrollmentRecord> enrollments = new LinkedList<>();
            // Each enrolled id becomes a record through buildRecord. An id whose variant cannot be
            // found gets -1 cycle and phase.
            for (Long id : getEnrolledIds()) {
                enrollments.add(buildRecord(id));
            }

            eventReporter.reportEnrollments(getEnrolledIds(), enrollments);
        }

        if (results.getSequence() > cache.getLastUploadedSequence() || eventReporter.hasPendingData()) {
            syncScheduler.syncNow();
        }
    }

    /**
     * Same run path as runWithCallback, but passes null as the completion task.
     */
    synchronized void processRun(ConfigUpdate rulesForRun, String apiKey, String customUserId,
                                 boolean storeEnrollments) {
        if (stopped) {
            return;
        }
        experimentManager.processRun(rulesForRun, apiKey, customUserId, storeEnrollments,
                cache.getPendingResults(), enrollmentIds, useCache, getRunContext(), null);
    }

    /**
     * Not synchronized: the run is queued on the background executor, so the caller never waits
     * for the instance lock.
     */
    void scheduleRun(ConfigUpdate configUpdate, String apiKey, String userId, boolean storeEnrollments) {
        executor.execute(new PostRunTask(
                this, configUpdate, apiKey, userId, storeEnrollments));
    }

    /**
     * Runs the rules with the current pending results, enrollment ids and evaluation context, then
     * completes through the given task.
     */
    public synchronized void runWithCallback(ConfigUpdate rulesForRun, String apiKey,
                                             String customUserId, BaseTask task) {
        if (stopped) {
            return;
        }

        experimentManager.runWithCallback(rulesForRun, apiKey, customUserId, cache.getPendingResults(),
                enrollmentIds, useCache, getRunContext(), task);
    }

    /**
     * Passes an update straight to the manager under the lock; it is ignored after shutdown.
     */
    public synchronized void processUpdate(ConfigUpdate rulesForUpdate) {
        if (stopped) {
            return;
        }
        experimentManager.processUpdate(rulesForUpdate);
    }

    public synchronized void flush() {
        if (stopped) {
            return;
        }
        experimentManager.flush();
    }

    /**
     * Called when the user state has been rebuilt. It clears the duplicate guard, reports all
     * enrollments, records participation, stores results and re-reads app properties. It then
     * schedules a sync, queues a refresh task and notifies processed listeners. When
     * notifyListeners is true the enrollments are reported for version -1; otherwise they are
     * tagged with the current snapshot's config version.
     */
    synchronized void rebuildState(boolean notifyListeners, ResultSet results) {
        // Clearing pendingIds lets handleKey and unenrollById report each enrollment again under
        // the new state.
        pendingIds.clear();

        List<EnrollmentRecord> enrollments = new LinkedList<>();
        for (Long id : getEnrolledIds()) {
            enrollments.add(buildRecord(id));
        }

        if (notifyListeners) {
            eventReporter.reportEnrollmentsForVersion(-1, getEnrolledIds(), enrollments);
        } else {
            // This branch requires a current snapshot; getCurrentSnapshot must not return null
            // here.
            int configVersion = getCurrentSnapshot().getState().getVersion();
            eventReporter.reportEnrollmentsForVersion(configVersion, getEnrolledIds(), enrollments);
        }

        participationLog.update(getUserState());

        cache.storeResults(results.getRuns(), results.getValues());

        Map<String, Object> appProperties;
        // A RuntimeException from the provider is logged and replaced by an empty map, so the
        // settings update below still runs.
        try {
            appProperties = propertyProvider.getProperties();
        } catch (RuntimeException e) {
            Logger.warnWithCause(TAG, STRINGS[0], e);
            appProperties = new HashMap<>();
        }

        // Enrollments are reported a second time only when the app properties changed.
        if(settingsStore.update(SettingKey.APP_PROPERTIES,
                           appProperties)){
            eventReporter.reportEnrollments(getEnrolledIds(), enrollments);
        }

        syncScheduler.schedule();

        // The refresh is queued rather than run inline, so rebuildState returns before it starts.
        submitRefresh();

        notifyProcessed();
    }

    /**
     * Posts a RefreshTask to the shared background service; the task runs on that service's
     * thread.
     */
    final synchronized void submitRefresh() {
        BackgroundExecutor.service.submit(new RefreshTask(this));
    }

    /**
     * Both caches are cleared and the listener list is copied under the lock. Listeners then run
     * on the main thread without the lock held, and a listener added later is not called for this
     * round.
     */
    final void notifyProcessed() {
        List<Apptimize.OnExperimentsProcessedListener> listenersCopy;
        synchronized (this) {
            Logger.verbose(TAG, STRINGS[67]);
            testInfoCache = null;
            instantUpdateCache = null;
            listenersCopy = new LinkedList<>(processedListeners);
        }
        AppUtils.runOnMainThread(new ExperimentsProcessedNotifier(this, listenersCopy));
    }

    /**
     * The listener is read under the lock and buildTestInfo runs outside it. Nothing is posted
     * when no enrollment listener is set.
     */
    void notifyUnenrolled(ABVariant enrolledVariant,  Apptimize.UnenrollmentReason unenrollReason){
        final Apptimize.OnTestEnrollmentChangedListener enrollListener;
        synchronized (this) {
            Logger.verbose(TAG, STRINGS[68]);
            testInfoCache = null;
            instantUpdateCache = null;
            enrollListener = enrollmentListener;
        }

        if(enrollListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(enrolledVariant);
            AppUtils.runOnMainThread(new EnrollmentChangedNotifier(this, enrollListener, testInfo, unenrollReason));
        }
    }

    /**
     * Mirrors notifyUnenrolled but posts an EnrollmentNotifier with no reason.
     */
    void notifyEnrolled(ABVariant enrolledVariant){
        final Apptimize.OnTestEnrollmentChangedListener enrollListener;
        synchronized (this) {
            Logger.verbose(TAG, STRINGS[6]);
            testInfoCache = null;
            instantUpdateCache = null;
            enrollListener = enrollmentListener;
        }

        if(enrollListener != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(enrolledVariant);
            AppUtils.runOnMainThread(new EnrollmentNotifier(this, enrollListener, testInfo));
        }
    }

    /**
     * Bundles every input rule evaluation needs. The version is 0 when there is no snapshot,
     * otherwise the snapshot state's version.
     */
    final synchronized EvalContext getRunContext() {
        int version = 0;
        if(getCurrentSnapshot() != null) {
            version = getCurrentSnapshot().getState().getVersion();
        }

        return new EvalContext(propertyProvider, getAttributeMap(), getRemoteAttributes(), getBooleanValues(),
                getPayloads(), getGroups(), userIdProvider.getUserId(), version);
    }

    /**
     * Refreshes with empty flag and attribute maps, so no new settings are supplied; it is ignored
     * after shutdown.
     */
    public void refresh() {
        if (stopped) {
            return;
        }
        refresh(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());
    }

    /**
     * Adding an id that is already present leaves the set unchanged but still refreshes. The
     * snapshot is saved after the refresh call.
     */
    public synchronized void enrollTest(Long enrollmentId) {
        if (stopped) {
            return;
        }
        enrollmentIds.add(enrollmentId);

        refresh(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());
        saveEnrollmentIds();
    }

    /**
     * Removing an absent id is harmless; the refresh and save still happen.
     */
    public synchronized void unenrollTest(Long enrollmentId){
        if (stopped) {
            return;
        }
        enrollmentIds.remove(enrollmentId);
        refresh(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());
        saveEnrollmentIds();
    }

    /**
     * Drops every enrollment id, refreshes, then persists the now empty set into the snapshot.
     */
    public synchronized void clearEnrollments() {
        if (stopped) {
            return;
        }
        enrollmentIds.clear();
        refresh(Collections.<String, Object>emptyMap(),
                Collections.<String, Object>emptyMap());
        saveEnrollmentIds();
    }

    public synchronized void addStartListener(StartListener startListener) {
        startListeners.add(startListener);
    }

    public synchronized void addCallback(EventCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Persists the in-memory enrollment ids into a copy of the saved snapshot. With no snapshot it
     * logs a warning and returns, so the change lives only in memory.
     */
    public synchronized void saveEnrollmentIds() {
        if (stopped) {
            return;
        }

        // update current experiment snapshot with new enrollment ids
        ExperimentSnapshot experimentSnapshot = stateManager.getSnapshot();
        if (experimentSnapshot == null) {
            Logger.warn(TAG, STRINGS[5]);
            return;
        }

        ExperimentSnapshot updatedSnapshot = experimentSnapshot.withEnrollmentIds(enrollmentIds);

        stateManager.saveSnapshot(updatedSnapshot);
    }

    /**
     * Writes the policy's run-count filter and window into a copy of the saved snapshot. It logs
     * and returns when no snapshot exists.
     */
    public synchronized void applyRefreshPolicy() {
        if (stopped) {
            return;
        }
        
        // update current snapshot with the refresh policy values
        ExperimentSnapshot experimentSnapshot = stateManager.getSnapshot();
        if (experimentSnapshot == null) {
            Logger.warn(TAG, STRINGS[79]);
            return;
        }

        ExperimentSnapshot updatedSnapshot = experimentSnapshot.withRunCountFilter(refreshPolicy.getRunCountFilter(),
                refreshPolicy.getRunCountWindow());

        stateManager.saveSnapshot(updatedSnapshot);
    }

    /**
     * Returns the creation time of the saved snapshot, or null when there is none.
     */
    public synchronized Long getSnapshotCreatedAt() {
        ExperimentSnapshot experimentSnapshot = stateManager.getSnapshot();
        if (experimentSnapshot != null) {
            return experimentSnapshot.getCreatedAt();
        }

        return null;
    }

    /**
     * Forwards the adjustment to the binding handler, otherwise counts it locally and
     * finishes pending work once the count returns to zero.
     */
    private void adjustCounter(Integer adj) {
        Logger.trace(TAG, STRINGS[3] + adj);
        // When the reporter is not passive, the adjustment is forwarded through the binding
        // handler instead of being counted here.
        if (!apptimizeContext.getReporter().isPassive()) {
            bindingHandler.call(STRINGS[2], adj);
            if (!DebugFlags.active) {
                return;
            }
        }
        pendingCount += adj;
        Logger.trace(TAG, STRINGS[4] + pendingCount);
        // For example, +1 followed by -1 brings the count back to 0. finishPending then runs under
        // the lock; a count that skips past zero never triggers it.
        if (pendingCount == 0) {
            synchronized (this) {
                experimentManager.finishPending();
            }
        }
    }

    /**
     * Registers one ListenerCallback bound to this object.
     */
    public void registerListeners(LifecycleHookRegistry listenerRegistry) {
        listenerRegistry.register(new ListenerCallback(this));
    }

    /**
     * Replaces the reporter's attributes; addAttributes below appends to them instead. Both are
     * ignored after shutdown.
     */
    public void setAttributes(List<AttributeMap> attributes) {
        if (stopped) {
            return;
        }
        eventReporter.setAttributes(attributes);
    }

    public void addAttributes(List<AttributeMap> attributes) {
        if (stopped) {
            return;
        }
        eventReporter.addAttributes(attributes);
    }

    /**
     * Looks up a feature value by key. An active value wins; otherwise the fallback value is
     * returned with a debug log that depends on whether it is a DescribedEntry. The result is null
     * when stopped, when there is no user state, or when the key has neither kind of value.
     */
    public FlaggedValue getVariant(String key) {
        if (stopped) {
            return null;
        }

        Long enrollmentId = null;

        try {
            synchronized (this) {
                UserState userState = getUserState();
                if (userState != null) {
                    // The enrollment id is read before the value lookups, so the finally block
                    // sees it whichever value is returned.
                    enrollmentId = userState.getEnrollmentIdsByKey().get(key);
                    FlaggedValue featureValue = userState.getActiveValues().get(key);
                    if (featureValue != null) {
                        return featureValue;
                    }

                    featureValue = userState.getFallbackValues().get(key);
                    if (featureValue != null) {
                        if (featureValue instanceof DescribedEntry) {
                            Logger.debug(TAG, STRINGS[59] + ConfigItem.describeKey(key) + STRINGS[58]);
                        } else {
                            Logger.debug(TAG, STRINGS[56] + ConfigItem.describeKey(key) + STRINGS[57]);
                        }
                    }

                    return featureValue;
                }
            }
        } finally {
            // Callbacks are told the enrollment was used whenever the key maps to an enrollment
            // id, even when the fallback value or null is returned. They run after the lock is
            // released.
            if (enrollmentId != null) {
                notifyEnrollmentUsed(enrollmentId);
            }
        }

        return null;
    }

    /**
     * Runs each callback on the caller's thread, in registration order.
     */
    private void notifyEnrollmentUsed(long enrollmentId) {
        for (EventCallback callback : callbacks) {
            callback.onEnrollmentUsed(enrollmentId);
        }
    }

    /**
     * Forwards an event to every registered callback; trackEvent and trackCount call it outside
     * the lock, the other recorders inside it.
     */
    private void notifyEvent(String name, ApptimizeKeyed subclass, Map<String, Object> userInfo) {
        for (EventCallback callback : callbacks) {
            callback.onEvent(name, subclass, userInfo);
        }
    }

    /**
     * Logs the run of the variant and notifies the run listeners.
     */
    private void notifyRun(Long enrollmentId, boolean wasNew) {
        // Variant, test info and both listeners are captured under the lock; the listeners are
        // then called on the main thread. With no user state nothing is sent.
        ABVariant variantForRun = null;
        ApptimizeTestInfo testInfo = null;

        Apptimize.OnExperimentRunListener localExperimentRunListener;
        Apptimize.OnTestRunListener localTestRunListener;
        synchronized (this) {
            UserState userState = getUserState();
            if (userState == null) {
                return;
            }

            localExperimentRunListener = experimentRunListener;
            localTestRunListener = testRunListener;

            ExperimentState experimentState = userState.getSnapshot().getState();
            // Only a ConfigUpdate state holds variants; for any other state no listener is called.
            if (experimentState instanceof ConfigUpdate) {
                ConfigUpdate config = (ConfigUpdate) experimentState;
                variantForRun = config.getVariant(enrollmentId);

                testInfo = buildTestInfo(variantForRun);
                // Only a first run logs through the bridge and applies the two UI bindings, one
                // created with false and one with true.
                if (wasNew) {
                    invokeBridge(variantForRun);

                    Set<Object> bindings = new HashSet<>();
                    bindings.add(helper.createBinding(testInfo, false));
                    bindings.add(helper.createBinding(testInfo, true));
                    helper.applyBindings(bindings);
                }

                if (DebugFlags.active) {
                    variantForRun = null;
                    testInfo = null;
                }
            }
        }

        if (variantForRun != null) {
            // The trace line records whether the run was new and whether an experiment listener is
            // set.
            TraceLogger.logInfo(STRINGS[74] + wasNew + STRINGS[73] + (localExperimentRunListener
                    != null ? STRINGS[75] : STRINGS[76]) + " " + variantForRun.getVariantId()
                    + variantForRun.getTestName() + variantForRun.getVariantName());
            if (localExperimentRunListener != null) {
                AppUtils.runOnMainThread(new ExperimentRunNotifier(this,
                        localExperimentRunListener, variantForRun, wasNew));
            }
        }

        // The test-run listener is called independently of the experiment-run listener; either,
        // both or neither may fire.
        if (testInfo != null && localTestRunListener != null) {
            AppUtils.runOnMainThread(new TestRunNotifier(this,
                    localTestRunListener, testInfo, wasNew));
        }
    }

    /**
     * Handles a code key being reached. It clears the info caches, maps the key to an enrollment
     * id and its variant, and acts only when the key has an active value. Participation is
     * recorded before the duplicate check, so it is logged on every call. Reporting, run
     * notification, run-count recording and sync scheduling happen once per id until rebuildState.
     */
    public synchronized void handleKey(String codeKey) {
        if (stopped) {
            return;
        }

        Logger.verbose(TAG, STRINGS[26]);
        testInfoCache = null;
        instantUpdateCache = null;
        final UserState userState = getUserState();
        if (userState == null) return;

        Long enrollmentId = userState.getEnrollmentIdsByKey().get(codeKey);
        if (enrollmentId == null) return;

        ABVariant variantForRun = findVariant(enrollmentId);
        if (variantForRun == null) return;

        if (userState.getActiveValues().containsKey(codeKey)) {
            boolean wasNew = participationLog.recordParticipation(enrollmentId, variantForRun.getPhase());

            if (!pendingIds.add(enrollmentId)) return;

            if (TraceLogger.activeInstance != null) {
                TraceLogger.logInfo(STRINGS[25] + enrollmentId +
                        variantForRun.getTestName() +
                        variantForRun.getVariantName());
            }
            cache.clearRun(enrollmentId);
            eventReporter.reportEnrollment(buildRecord(enrollmentId));
            notifyRun(enrollmentId, wasNew);
            recordEnrollment(enrollmentId);

            syncScheduler.schedule();
        }
    }

    /**
     * Prefers the manager's current snapshot and falls back to the user state's snapshot. It
     * returns null when neither holds a ConfigUpdate or the id has no variant.
     */
    private ABVariant findVariant(long enrollmentId) {
        ExperimentSnapshot experimentSnapshot = experimentManager.getCurrentSnapshot();
        if (experimentSnapshot == null) {
            experimentSnapshot = getUserState().getSnapshot();
            if (experimentSnapshot == null) return null;
        }
        final ExperimentState experimentState = experimentSnapshot.getState();

        if (!(experimentState instanceof ConfigUpdate)) {
            return null;
        }

        ConfigUpdate config = (ConfigUpdate) experimentState;
        return config.getVariant(enrollmentId);
    }

    /**
     * A missing variant yields a record carrying the enrollment id with -1 for both cycle and
     * phase.
     */
    private EnrollmentRecord buildRecord(long enrollmentId) {
        final ABVariant variant = findVariant(enrollmentId);
        if (variant == null) return new EnrollmentRecord(enrollmentId, -1L, -1L);

        return new EnrollmentRecord(variant.getVariantId(), variant.getCycle(), variant.getPhase());
    }

    /**
     * Seeds the run-count settings the first time a variant runs in a cycle. The keys are plain
     * concatenations: enrollment id 12 with cycle 3 gives "123", and test id 7 with cycle 3 gives
     * "73". The phase is written under both keys when either is missing, and a phase of -1 skips
     * recording.
     */
    private void recordEnrollment(long id) {
        final ABVariant variant = findVariant(id);
        if (variant == null) return;
        if(variant.getPhase() != -1) {
            String key = "" + id + variant.getCycle();
            String expKey = "" + variant.getTestId() + variant.getCycle();
            if((settingsStore.get(SettingKey.RUN_COUNTS, key) == null) ||
                    (settingsStore.get(SettingKey.RUN_COUNTS, expKey) == null)){
                Logger.detail(TAG, STRINGS[47] + key + STRINGS[44] + expKey
                        + STRINGS[46] + variant.getPhase());
                // putSetting with RUN_COUNTS never triggers a refresh, because updateSettings
                // skips the refresh for that type.
                putSetting(SettingKey.RUN_COUNTS, key, new Integer(variant.getPhase()));
                putSetting(SettingKey.RUN_COUNTS, expKey, new Integer(variant.getPhase()));
            } else{
                Logger.detail(TAG, STRINGS[45]);
            }
        }
    }

    /**
     * Handles a direct run of an enrollment id and records analytics at each decision. A duplicate
     * since the last rebuild only logs and returns. Otherwise the stored run is cleared and a sync
     * is scheduled. An enrolled id is also reported, marked for participation, announced to run
     * listeners and recorded for run counts.
     */
    public void unenrollById(long enrollmentId) {
        if (stopped) {
            Analytics.record(STRINGS[63] + enrollmentId);
            return;
        }

        Analytics.record(STRINGS[64] + enrollmentId);

        // The duplicate check and the processing use separate lock sections, so another thread may
        // run in between.
        synchronized (this) {
            if (!pendingIds.add(enrollmentId)) {
                Analytics.recordWithId(STRINGS[65], enrollmentId);
                if (getEnrolledIds().contains(enrollmentId)) {
                    Analytics.recordWithId(STRINGS[61], enrollmentId);
                }
                return;
            }
        }

        try {
            synchronized (this) {
                cache.clearRun(enrollmentId);

                if (getEnrolledIds().contains(enrollmentId)) {
                    Analytics.recordWithId(STRINGS[62], enrollmentId);
                    eventReporter.reportEnrollment(buildRecord(enrollmentId));

                    boolean wasNew = false;
                    final ABVariant variant = findVariant(enrollmentId);
                    if (variant != null) {
                        wasNew = participationLog.recordParticipation(enrollmentId, variant.getPhase());
                    }

                    notifyRun(enrollmentId, wasNew);
                    recordEnrollment(enrollmentId);
                }

                syncScheduler.schedule();
            }
        } finally {
            // Callbacks hear of the use even if processing threw. The early returns for stopped
            // and duplicate ids skip this.
            notifyEnrollmentUsed(enrollmentId);
        }
    }

    /**
     * Records a value for the named event.
     *
     * @param name  Name of value to record
     * @param value value to update the named bucket by.
     */
    public void recordValue(String name, double value) {
        if (stopped) {
            return;
        }

        synchronized (this) {
            // The value is added to the cache, queued as a standard event with the value as its
            // only category, and sent to callbacks, all under the lock.
            cache.recordValue(name, value);

            Map<String, Object> categories = new HashMap<>();
            categories.put(STRINGS[66], value);
            eventReporter.trackEvent(name, ApptimizeKeyed.STANDARD, categories);

            notifyEvent(name, ApptimizeKeyed.STANDARD, categories);

            syncScheduler.schedule();
        }
    }

    /**
     * Track into a named bucket
     *
     * @param name Name of event to record
     */
    public void recordEvent(String name) {
        if (stopped) {
            return;
        }

        synchronized (this) {
            // Counts the event as 1 with no categories.
            cache.recordValue(name, 1);

            Map<String, Object> categories = new HashMap<>();
            eventReporter.trackEvent(name, ApptimizeKeyed.STANDARD, categories);

            notifyEvent(name, ApptimizeKeyed.STANDARD, categories);

            syncScheduler.schedule();
        }
    }

    public void trackEvent(String eventName, ApptimizeKeyed eventType, Map<String, Object> userInfo) {
        if (stopped) {
            return;
        }

        // The trace runs before the null check, so a null name is logged with a placeholder before
        // the NullPointerException is thrown.
        if (TraceLogger.activeInstance != null) {
            TraceLogger.logInfo(STRINGS[53] + eventType + STRINGS[54] +
                    (eventName == null ? STRINGS[55] : eventName));
        }

        if (eventName == null) {
            throw new NullPointerException(STRINGS[52]);
        }

        // Callbacks are notified before the lock is taken and before the event is counted.
        notifyEvent(eventName, eventType, userInfo);

        synchronized (this) {
            // Session and lifecycle events are only reported, not counted. Every other type is
            // counted under its type's V3 prefix plus the key built by buildEventKey.
            if ((eventType != ApptimizeKeyed.SESSION) && (eventType != ApptimizeKeyed.LIFECYCLE)) {
                cache.recordValue(eventType.getV3Prefix() + buildEventKey(eventName, eventType, userInfo), 1.0);
            }

            eventReporter.trackEvent(eventName, eventType, userInfo);

            syncScheduler.schedule();
        }


    }

    // Builds the counting key from the event details for control and interaction events.
    private static String buildEventKey(String baseName, ApptimizeKeyed eventType, Map<String, Object> userInfo) {

        // Types other than control and interaction use the event name unchanged. For those two,
        // the key is built only from values in userInfo, which must then be non-null.
        if(!((eventType == ApptimizeKeyed.CONTROL) ||
            (eventType == ApptimizeKeyed.INTERACTION))) {
            return baseName;
        }

        String key = "";

        // The key is assembled by appending values from userInfo, with a separator placed only
        // between non-empty parts.
        if (userInfo.containsKey(STRINGS[37])) {
            key += userInfo.get(STRINGS[35]);
        }

        // Which second value is appended depends on a type-like entry in userInfo; at most one of
        // the two branches applies.
        if (STRINGS[33].equals(userInfo.get(STRINGS[39]))) {
            if (userInfo.containsKey(STRINGS[29])) {
                if (key.length() > 0) {
                    key += STRINGS[42];
                }
                key += userInfo.get(STRINGS[36]);
            }
        } else if (STRINGS[40].equals(userInfo.get(STRINGS[30]))) {
            if (userInfo.containsKey(STRINGS[34])) {
                if (key.length() > 0) {
                    key += STRINGS[32];
                }
                key += userInfo.get(STRINGS[31]);
            }
        }

        // When the final entry is absent, the key built so far is the result and may be empty.
        if (!userInfo.containsKey(STRINGS[38])) {
            return key;
        }

        // A non-empty key gets a separator and one more value. An empty key instead takes a value
        // directly, with no separator.
        if (key.length() > 0) {
            key += STRINGS[41] + userInfo.get(STRINGS[43]);
            if (!DebugFlags.active) {
                return key;
            }
        }
        key += userInfo.get(STRINGS[28]);

        return key;
    }

    public void setCustomValues(String eventName, Map<String, Object> userInfo) {
        if (stopped) {
            return;
        }

        // Custom values are only queued for upload; nothing is counted or sent to callbacks.
        synchronized (this) {
            eventReporter.setCustomValues(eventName, userInfo);

            syncScheduler.schedule();
        }
    }

    public void trackCount(String name) {
        if (stopped) {
            return;
        }

        // Callbacks receive the same category map that is later queued, here left empty.
        final Map<String, Object> categories = new HashMap<>();
        notifyEvent(name, ApptimizeKeyed.STANDARD, categories);

        synchronized (this) {
            cache.recordValue(name, 1.0);

            eventReporter.trackEvent(name, ApptimizeKeyed.STANDARD, categories);

            syncScheduler.schedule();
        }
    }

    public void trackAmount(String name, double amount) {
        if (stopped) {
            return;
        }

        synchronized (this) {
            // Amounts go through addAmount rather than recordValue, and the queued event carries
            // the amount as its single category.
            cache.addAmount(name, amount);
            Map<String, Object> categories = new HashMap<>();
            categories.put(STRINGS[1], amount);
            eventReporter.trackEvent(name, ApptimizeKeyed.STANDARD, categories);

            notifyEvent(name, ApptimizeKeyed.STANDARD, categories);

            syncScheduler.schedule();
        }
    }

    /**
     * Uploads the pending results, settings and enrollments for the current snapshot.
     */
    public void uploadPendingData() {
        // The snapshot, pending runs, settings, attributes, last uploaded sequence, pending
        // enrollments and upload URLs are gathered under the lock. A missing snapshot or an empty
        // URL list is logged as critical and ends the upload.
        if (stopped) {
            return;
        }

        Map<String, Object> settings;
        Map<String, Object> attributes;
        List<EnrollmentRecord> enrollments;

        long lastUploaded;
        ResultSet pendingRuns;
        ExperimentSnapshot snapshot;
        List<String> uploadUrls;
        synchronized (this){
            snapshot = experimentManager.getCurrentSnapshot();
            if (snapshot == null){
                Logger.critical(TAG, STRINGS[78]);
                return;
            }

            pendingRuns = cache.getPendingResults();

            settings = settingsStore.getSettings();
            attributes = settingsStore.getAttributes();

            lastUploaded = cache.getLastUploadedSequence();
            enrollments = eventReporter.getPendingEnrollments();
            uploadUrls = snapshot.getState().getUploadUrls();
            if(uploadUrls == null || uploadUrls.size() == 0) {
                Logger.critical(TAG, STRINGS[77]);
                return;
            }
        }

        // The network upload runs outside the lock, so other calls are not blocked during I/O.
        HttpURLConnection urlConnection = syncScheduler.upload(uploadUrls,
                snapshot, pendingRuns, settings, attributes, lastUploaded, enrollments, getUserState());

        // Only the runs and enrollments captured before the upload are marked as uploaded. A null
        // connection leaves the cache and reporter untouched for a later attempt.
        if (urlConnection != null) {
            cache.markUploaded(pendingRuns);
            eventReporter.onUploaded(enrollments, urlConnection);
        }
    }

    public synchronized void shutdown() {
        // The flag is set first, so methods that check it without the lock stop acting before the
        // reporter, cache and scheduler are shut down.
        stopped = true;

        eventReporter.shutdown();
        cache.shutdown();
        syncScheduler.stop();
    }
    
    /**
     * Returns a new empty list when stopped or when there is no user state.
     */
    public synchronized List<ABTest> getEnrolledInfos() {
        if (stopped) {
            return new ArrayList<>();
        }
        UserState userState = experimentManager.getUserState();
        if (userState == null) {
            return new ArrayList<>();
        } else {
            return userState.getActiveTests();
        }
    }

    public synchronized ExperimentSnapshot getCurrentSnapshot(){
        return experimentManager.getCurrentSnapshot();
    }

    public synchronized void setSettings(Map<String, Object> newSettings) {
        // Writes the given settings as flags, which may trigger a refresh through updateSettings.
        updateSettings(SettingKey.FLAGS, newSettings);
    }

    public synchronized Object getSettingValue(SettingKey settingKey, String settingName){
        return settingsStore.get(settingKey, settingName);
    }

    public synchronized void putSetting(SettingKey settingType, String settingName, Object settingValue){
        // The name and value are wrapped in a SettingWriter and passed where updateSettings
        // expects a map.
        updateSettings(settingType, new SettingWriter(this, settingName, settingValue));
    }

    public synchronized void updateSettings(SettingKey settingsType, Map<String, Object> settings){
        if(stopped){
            return;
        }

        // A refresh is requested only when the store reports a change and the type is not
        // RUN_COUNTS, so run-count bookkeeping never refreshes.
        boolean settingsChanged = settingsStore.update(settingsType, settings);
        if(settingsChanged) {
            if (settingsType != SettingKey.RUN_COUNTS) {
                refreshAndNotify(STRINGS[27]);
            }
        }
    }

    public synchronized void clearSetting(SettingKey settingsType){
        clearSettings(Arrays.asList(settingsType));
    }

    public synchronized void clearSettings(List<SettingKey> typesToClear){

        if(stopped){
            return;
        }

        // Each listed type is cleared in the store before the single refresh below.
        for(SettingKey settingKey : typesToClear){
            settingsStore.clear(settingKey);

            if(DebugFlags.active){
                break;
            }
        }
        // Refreshes after clearing even when nothing was stored, provided a config is loaded.
        refreshAndNotify(STRINGS[60]);
    }


    private synchronized void refreshAndNotify(final String logMessage){
        // only refresh when a config is loaded
        ExperimentSnapshot snapshot = experimentManager.getCurrentSnapshot();
        if(snapshot != null &&
                snapshot.getState() instanceof ConfigUpdate) {
            // ConfigChangeCallback carries the log message for whichever caller asked for the
            // refresh.
            refresh(Collections.<String, Object>emptyMap(),
                    Collections.<String, Object>emptyMap(),
                    new ConfigChangeCallback(this, logMessage));
        }
    }

    /**
     * Looks up the optional bridge class and its two static methods. A missing class is logged at
     * info level and a missing method at error level. If the first method resolves and the second
     * does not, logMethod stays set, but invokeBridge still returns early because it needs both.
     */
    private synchronized void initReflection() {

        try {
            Class<?> bridge = Class.forName(STRINGS[11]);
            logMethod = bridge.getDeclaredMethod(
                    STRINGS[13], String.class, Map.class);
            groupsMethod = bridge.getDeclaredMethod(
                    STRINGS[12], String.class, String[].class);
            Logger.info(TAG, STRINGS[14]);
        } catch (ClassNotFoundException e) {
            Logger.info(TAG, STRINGS[10]);
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[9]);
        }
    }

    // Logs the run through the bridge, then reports the groups the user has participated in.
    public synchronized void invokeBridge(ABVariant variant) {
        // Does nothing unless both bridge methods resolved and debugging is enabled.
        if (logMethod == null || groupsMethod == null) {
            return;
        }

        if(debugEnabled) {
            try {
                String eventName = STRINGS[18];

                String testName = variant.getTestName();
                String variantName = variant.getVariantName();
                Map<String, Object> logValues = new HashMap<>();
                logValues.put(STRINGS[20], variant.getTestName());
                logValues.put(STRINGS[16], variant.getVariantName());
                logValues.put(STRINGS[19], testName + variantName);
                // A null receiver invokes the bridge method statically.
                logMethod.invoke(null, eventName, logValues);

                // May rebuild the test-info cache. Each name is the test name followed directly by
                // the enrolled variant name, and only tests the user has participated in are
                // included.
                Map<String, ApptimizeTestInfo> testInfos = getTestInfoMap();
                List<String> groupNamesList = new ArrayList<>();
                for (String key : testInfos.keySet()) {
                    ApptimizeTestInfo info = testInfos.get(key);
                    if (info.userHasParticipated()) {
                        groupNamesList.add(info.getTestName() +
                                info.getEnrolledVariantName());
                    }

                    if (DebugFlags.active) {
                        break;
                    }
                }

                groupsMethod.invoke(null, eventName, groupNamesList.toArray(
                        new String[groupNamesList.size()]
                ));
            } catch (IllegalAccessException e) {
                Logger.error(TAG, STRINGS[15]);
            } catch (InvocationTargetException e) {
                Logger.error(TAG, STRINGS[17]);
            }
        }
    }

    private ApptimizeTestInfo buildTestInfo(ABVariant enrolledVariant){
        // The variant id serves as the enrollment id for the participation-log and run-count
        // lookups below.
        Long enrollmentId = enrolledVariant.getVariantId();

        Date firstParticipantDate = null;
        // With no enrollment time, the first-participation date stays null; the same holds for the
        // last date when the log has no entry.
        if(enrolledVariant.getEnrollmentTime() != null) {
            firstParticipantDate =
                    AppUtils.toDate(enrolledVariant.getEnrollmentTime());
        }

        Date lastParticipantDate = null;
        Map<Long, Long> testParticipationLog = participationLog.getParticipationLog();
        if(testParticipationLog.containsKey(enrollmentId)) {
            lastParticipantDate = AppUtils.toDate(testParticipationLog.get(enrollmentId));
        }

        // Uses the same key format as recordEnrollment, for example id 12 with cycle 3 gives
        // "123". A missing entry counts as 0, and a stored value must be an Integer for the cast
        // to succeed.
        String key = "" + enrollmentId + enrolledVariant.getCycle();
        Integer localRunCount = (Integer) settingsStore.get(SettingKey.RUN_COUNTS, key);
        if(localRunCount == null){
            localRunCount = 0;
        }


        return new ApptimizeTestInfo(enrolledVariant.getTestName(), enrolledVariant.getTestId(),
                enrolledVariant.getTestStartDate(), enrolledVariant.getVariantName(), enrollmentId,
                firstParticipantDate, lastParticipantDate,
                participationLog.getParticipationState(enrollmentId), enrolledVariant.getCycle(),
                enrolledVariant.getPhase(), localRunCount.intValue(),
                getCustomerUserId(), getApiKey());
    }

    /**
     * Returns the cached map when present. Otherwise it builds test info for each enrolled id that
     * has a variant in the current config, keyed by test name, so a later variant of the same test
     * replaces an earlier one. Empty maps returned for a missing snapshot or a non-config state
     * are not cached, so the next call recomputes.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        if(testInfoCache != null){
            Logger.verbose(TAG, STRINGS[51]);
            return testInfoCache;
        }
        Map<String, ApptimizeTestInfo> testInfos = new HashMap<>();

        ExperimentSnapshot snapshot = experimentManager.getCurrentSnapshot();
        if (snapshot == null) {
            return Collections.unmodifiableMap(testInfos);
        }

        ExperimentState experimentState = snapshot.getState();
        if (!(experimentState instanceof ConfigUpdate)) {
            return Collections.unmodifiableMap(testInfos);
        }

        ConfigUpdate config = (ConfigUpdate) experimentState;
        for (Long enrollmentId : getEnrolledIds()) {
            ABVariant enrolledVariant =
                    config.getVariant(enrollmentId);

            if (enrolledVariant == null) {
                // An enrolled id with no matching variant is logged and skipped.
                Logger.error(TAG, STRINGS[48] + enrollmentId + STRINGS[50]);
                if (!DebugFlags.active) {
                    continue;
                }
            }
            ApptimizeTestInfo currTestInfo = buildTestInfo(enrolledVariant);

            testInfos.put(
                    enrolledVariant.getTestName(),
                    currTestInfo);

            if (DebugFlags.active) {
                break;
            }
        }
        Logger.verbose(TAG, STRINGS[49]);
        // The unmodifiable wrapper is stored, so callers share one read-only map until a notify
        // method clears it.
        testInfoCache = Collections.unmodifiableMap(testInfos);
        return testInfoCache;
    }

    /**
     * For each instant-update entry, reports only the first item that is still active and stops at
     * it. A FlaggedValue is active when it is among the fallback values, and an ItemWrapper when
     * its test is active. Results are keyed by entry name and cached like the test-info map, while
     * empty early returns are not cached.
     */
    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        if(instantUpdateCache != null){
            Logger.verbose(TAG, STRINGS[8]);
            return instantUpdateCache;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> instantUpdates = new HashMap<>();

        ExperimentSnapshot snapshot = experimentManager.getCurrentSnapshot();
        if (snapshot == null) {
            return Collections.unmodifiableMap(instantUpdates);
        }

        UserState userState = experimentManager.getUserState();
        if(userState == null){
            return Collections.unmodifiableMap(instantUpdates);
        }

        ExperimentState experimentState = snapshot.getState();
        if (!(experimentState instanceof ConfigUpdate)) {
            return Collections.unmodifiableMap(instantUpdates);
        }

        ConfigUpdate config = (ConfigUpdate) experimentState;

        Collection<FlaggedValue> fallbackValues = userState.getFallbackValues().values();
        List<ABTest> activeTests = userState.getActiveTests();
        for(InstantUpdateEntry entry : config.getInstantUpdates()){
            List<ConfigItem> entryValues = entry.getItems();

            if(entryValues == null){
                continue;
            }

            // the first still active value of the entry is reported
            for(ConfigItem item : entryValues) {
                boolean active = (item instanceof FlaggedValue && fallbackValues.contains(item))
                        || (item instanceof ItemWrapper
                                && activeTests.contains(((ItemWrapper) item).getTest()));
                if (!active) {
                    continue;
                }

                // Instant-update fields are filled only for instant updates and winner fields only
                // for winners; the rest are null.
                instantUpdates.put(entry.getName(),
                        new ApptimizeInstantUpdateOrWinnerInfo(
                                entry.isInstantUpdate() ? UpdateType.INSTANT_UPDATE : UpdateType.WINNER,
                                entry.isInstantUpdate() ? entry.getInstantUpdateId() : null,
                                entry.isInstantUpdate() ? entry.getName() : null,
                                entry.isWinner() ? entry.getWinnerId() : null,
                                entry.isWinner() ? entry.getName() : null,
                                entry.getStartTime(),
                                entry.getEndTime(),
                                getCustomerUserId(),
                                getApiKey()));

                break;
            }
        }
        Logger.verbose(TAG, STRINGS[7]);
        instantUpdateCache = Collections.unmodifiableMap(instantUpdates);
        return instantUpdateCache;
    }

    /**
     * Not cached. Covers every variant in the current config, enrolled or not, keyed by variant
     * id, and each inner map is read-only.
     */
    public synchronized Map<Long, Map<String, Object>> getEnrollmentData() {
        Map<Long, Map<String, Object>> enrollmentData = new HashMap<>();

        ExperimentSnapshot snapshot = experimentManager.getCurrentSnapshot();
        if (snapshot == null) {
            return Collections.unmodifiableMap(enrollmentData);
        }

        final ExperimentState experimentState = snapshot.getState();
        if (!(experimentState instanceof ConfigUpdate)) {
            return Collections.unmodifiableMap(enrollmentData);
        }

        ConfigUpdate config = (ConfigUpdate) experimentState;

        for (ABVariant variant : config.getVariants()) {
            Map<String, Object> enrollmentInfo = new HashMap<>();
            enrollmentInfo.put(STRINGS[69], variant.getVariantId());
            enrollmentInfo.put(STRINGS[71], variant.getVariantName());
            enrollmentInfo.put(STRINGS[70], variant.getTestId());
            enrollmentInfo.put(STRINGS[72], variant.getTestName());
            enrollmentData.put(variant.getVariantId(), Collections.unmodifiableMap(enrollmentInfo));
            if (DebugFlags.active) {
                break;
            }
        }
        return Collections.unmodifiableMap(enrollmentData);
    }

    public synchronized void setCustomerUserId(String newUserId) {
        // Runs only when the identity check says the old and new ids do not match.
        if (!DeviceIdentity.matches(customerUserId, newUserId)) {
            // unenroll variants enrolled by the previous customer user id
            final UserState initialState = experimentManager.getUserState();
            // Unenroll notifications are sent from the old state before the id changes, so they
            // name the previous user's variants.
            unenrollChangedUsers(initialState);

            customerUserId = newUserId;
            eventReporter.setCustomerUserId(customerUserId);
            experimentManager.setCustomerUserId(customerUserId);

            List<SettingKey> settingsToWipe =
                    Arrays.asList(SettingKey.FLAGS, SettingKey.USER_PROPERTIES,
                                  SettingKey.USER_ATTRIBUTES, SettingKey.USER_FLAGS,
                                  SettingKey.USER_SETTINGS);
            // Wiping these user-scoped settings also triggers a refresh through clearSettings when
            // a config is loaded. The user name stored by setUserName is among them.
            clearSettings(settingsToWipe);

            final UserState finalState = experimentManager.getUserState();
            // The state read after the wipe is diffed against null.
            applyUserChange(null, finalState);
        }
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setUserName(String userName) {
        // Stored under user settings, so setCustomerUserId clears it along with the other
        // user-scoped values.
        putSetting(SettingKey.USER_SETTINGS, STRINGS[80], userName);
    }

    public String getSessionId() {
        return sessionId;
    }


    /**
     * Setters take the lock so the notify methods, which read listeners inside synchronized
     * blocks, see a consistent value.
     */
    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener
                                                              onExperimentRunListener) {
        this.experimentRunListener = onExperimentRunListener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener
                                                        onTestRunListener) {
        testRunListener = onTestRunListener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener
                                                           onTestEnrollmentChangedListener) {
        this.enrollmentListener = onTestEnrollmentChangedListener;
    }

    public synchronized void addProcessedListener(Apptimize.OnExperimentsProcessedListener
                                                          onProcessedListener) {
        // The list is copy-on-write, so a listener added during a notification round is not called
        // until the next round.
        processedListeners.add(onProcessedListener);
    }

    public synchronized void removeProcessedListener(Apptimize.OnExperimentsProcessedListener
                                                             onProcessedListener) {
        processedListeners.remove(onProcessedListener);
    }

    /**
     * Delegates to the manager; many methods here iterate this set.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return experimentManager.getEnrolledIds();
    }

    public synchronized PropertyProvider getPropertyProvider() {
        return propertyProvider;
    }

    public synchronized UserState getUserState() {
        return experimentManager.getUserState();
    }

    public synchronized Map<String, Object> getAttributeMap() {
        // Collections.unmodifiableMap gives a read-only view, so any later change to the map the
        // store returned shows through.
        return Collections.unmodifiableMap(settingsStore.getAttributes());
    }

    public synchronized Map<String, Object> getRemoteAttributes() {
        return settingsStore.getRemoteAttributes();
    }

    public synchronized Map<String, Object> getFilteredAttributes(EntryFilter filter) {
        return settingsStore.getFiltered(filter);
    }

    public synchronized Map<String, Object> getSettingsMap(SettingKey settingKey) {
        return settingsStore.getSettingsFor(settingKey);
    }

    public synchronized Map<String, Boolean> getBooleanValues() {
        return Collections.unmodifiableMap(attributeStore.getValues());
    }

    public synchronized Map<String, Set<String>> getGroups() {
        return Collections.unmodifiableMap(configSource.getGroups());
    }

    public synchronized List<Map<String, Object>> getPayloads() {
        return Collections.unmodifiableList(payloadStore.getEntries());
    }

    public static Map<String, Object> readSetting(
            SettingsStore settingsStore, SettingKey setting) {
        return settingsStore.getSettingsFor(setting);
    }
}
