/*
 * Turns config updates into the user's evaluated state. processRun builds a snapshot from an
 * update only while its API key and user id still match, runs it through MetaDataApplyTask and may
 * persist it. refresh re-evaluates the current or stored snapshot with new forced enrollment ids.
 * evaluate walks the config tree through stacked conditions, applies the instant updates in time
 * order, and then replaces userState and enrolledIds. Differences between the old and new
 * UserState reach ApptimizeConfig through DiffCallback.
 */
package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides, from the snapshot's config and the user's context, which variants the user is enrolled in and which values
 * apply, keeps the snapshot through the {@link StateManager} and tells the {@link ApptimizeConfig} of each new state.
 */
class ExperimentManager {
    static final String logTag = ExperimentManager.class.getSimpleName();

    final StateManager stateManager;
    final ApptimizeConfig config;
    final String apiKey;
    final ApptimizeContext context;
    /**
     * Config JSON that the source kept; it is parsed only when the device has no saved snapshot.
     */
    final JSONObject sourceConfig;
    /**
     * processRun drops updates made for a different id, and evaluate buckets by this id, falling
     * back to the device id when it is null.
     */
    private String customerUserId;
    /**
     * Set by the first refresh so that startCallback runs only once.
     */
    private boolean started;
    private ListenerStarter startCallback;
    /**
     * Result of the last evaluation. It stays null until the first one, and getCurrentSnapshot
     * then returns null.
     */
    private UserState userState;
    /**
     * Ids the index collected, in visit order, during the last evaluation. The set is empty until
     * then and replaced on each evaluation.
     */
    private Set<Long> enrolledIds = Collections.emptySet();

    ExperimentManager(StateManager stateManager, DataStore bundledConfigSource, DataStore persistentStorage,
                      List<DataSource> dataSources, ApptimizeConfig config, UserIdProvider userIdProvider,
                      AttributeStore attributeStore, String apiKey, String customerUserId, String sdkKey,
                      ApptimizeContext context, JSONObject sourceConfig) {
        this.stateManager = stateManager;
        this.config = config;
        this.apiKey = apiKey;
        this.customerUserId = customerUserId;
        this.context = context;
        this.sourceConfig = sourceConfig;
    }

    synchronized void setStartCallback(ListenerStarter startCallback) {
        this.startCallback = startCallback;
    }

    synchronized void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    /**
     * Re-evaluates against new forced enrollment ids without a download. It reuses the current
     * state's snapshot, else the stored one. When neither exists, only the callback and the start
     * step run.
     */
    synchronized void refresh(ResultSet results, Set<Long> enrollmentIds, boolean useCache, EvalContext context,
                              RefreshCallback callback) {
        ExperimentSnapshot snapshot = userState != null ? userState.getSnapshot() : storedSnapshot(enrollmentIds);
        boolean changed = false;
        if (snapshot != null) {
            UserState old = userState;
            // Only the forced ids change; the config, the refresh policy and the creation time
            // stay the same.
            snapshot = snapshot.withEnrollmentIds(enrollmentIds);
            evaluate((ConfigUpdate) snapshot.getState(), snapshot, useCache, context);
            // Compares the active tests, active values and fallback values of the old and new
            // state. A first evaluation, where old is null, always counts as a change.
            changed = old == null || !old.getActiveTests().equals(userState.getActiveTests())
                    || !old.getActiveValues().equals(userState.getActiveValues())
                    || !old.getFallbackValues().equals(userState.getFallbackValues());
            // ApptimizeConfig.setCustomerUserId sends the notices of a user change
            if (old == null || DeviceIdentity.matches(old.getCustomerUserId(), customerUserId)) {
                UserState.diff(old, userState, new DiffCallback(config));
            }
        }
        // changed stays false when no snapshot could be found.
        callback.onRefreshed(changed);
        // startCallback runs once, after the first refresh's callback, even if no snapshot
        // existed. setStartCallback must therefore have been called before the first refresh.
        if (!started) {
            started = true;
            startCallback.run();
        }
    }

    // The snapshot saved on the device, else the config the source kept from its last download.
    private ExperimentSnapshot storedSnapshot(Set<Long> enrollmentIds) {
        ExperimentSnapshot snapshot = stateManager.getSnapshot();
        if (snapshot == null && sourceConfig != null) {
            try {
                // A parse failure is logged and the result stays null, so refresh then skips
                // evaluation.
                snapshot = newSnapshot(ConfigUpdate.parse(sourceConfig, context), enrollmentIds);
            } catch (JSONException | ApiException e) {
                Logger.warn(logTag, e.getMessage(), e);
            }
        }
        return snapshot;
    }

    /**
     * Stamps the update with the current refresh policy's run-count filter and window, and with
     * the clock's current time.
     */
    private ExperimentSnapshot newSnapshot(ConfigUpdate update, Set<Long> enrollmentIds) {
        RefreshPolicy policy = context.getRefreshPolicy();
        return new ExperimentSnapshot(update, enrollmentIds, policy.getRunCountFilter(), policy.getRunCountWindow(),
                context.getClock().currentTime());
    }

    void processRun(ConfigUpdate update, String apiKey, String userId, boolean storeEnrollments, ResultSet results,
                    Set<Long> enrollmentIds, boolean useCache, EvalContext context, BaseTask task) {
        // Drops the update when its API key or user id no longer matches this manager, for example
        // after the customer id changed while the update was being fetched.
        if (DeviceIdentity.matches(apiKey, this.apiKey) && DeviceIdentity.matches(userId, customerUserId)) {
            ExperimentSnapshot snapshot = newSnapshot(update, enrollmentIds);
            new MetaDataApplyTask(this, update, results, snapshot, enrollmentIds, useCache, context, startCallback).run();
            // The snapshot is applied before it is saved, and it is saved only when
            // storeEnrollments is set.
            if (storeEnrollments) {
                stateManager.saveSnapshot(snapshot);
            }
        }
        // task runs whether or not the update matched.
        if (task != null) {
            task.run();
        }
    }

    void runWithCallback(ConfigUpdate update, String apiKey, String userId, ResultSet results,
                         Set<Long> enrollmentIds, boolean useCache, EvalContext context, BaseTask task) {
        // Same as processRun with storeEnrollments set, so the snapshot is persisted.
        processRun(update, apiKey, userId, true, results, enrollmentIds, useCache, context, task);
    }

    void processUpdate(ConfigUpdate update) {
        // Routes the update back through config with the current key and user id, without storing
        // enrollments.
        config.processRun(update, apiKey, customerUserId, false);
    }

    /**
     * Evaluates the metadata as the snapshot's config, reports each difference from the previous
     * state to config, then has config rebuild from results. metadata must be a ConfigUpdate, or
     * the cast throws.
     */
    synchronized void applyMetadata(ActionDescriptor metadata, ResultSet results, ExperimentSnapshot snapshot,
                                    Set forcedIds, boolean useCache, EvalContext context) {
        UserState old = userState;
        evaluate((ConfigUpdate) metadata, snapshot, useCache, context);
        UserState.diff(old, userState, new DiffCallback(config));
        config.rebuildState(false, results);
    }

    void flush() {
        // Re-sends the saved snapshot's config to config without saving it again. Nothing happens
        // when no snapshot is saved.
        ExperimentSnapshot stored = stateManager.getSnapshot();
        if (stored != null) {
            config.processRun((ConfigUpdate) stored.getState(), apiKey, customerUserId, false);
        }
    }

    void finishPending() {
        // runs and updates apply at once, so no work waits for the count to return to zero
    }

    synchronized ExperimentSnapshot getCurrentSnapshot() {
        return userState == null ? null : userState.getSnapshot();
    }

    synchronized UserState getUserState() {
        return userState;
    }

    synchronized Set<Long> getEnrolledIds() {
        return enrolledIds;
    }

    /**
     * Maps a user id to a bucket from 0 to 999. It builds a name-based (MD5) UUID from the id's
     * UTF-8 bytes, keeps the low 28 bits, and takes them modulo 1000. If those bits were
     * 123456789, the bucket would be 789. A null id hashes the text "null", so it still gets a
     * fixed bucket.
     */
    static int bucketOf(String userId) {
        UUID uuid = UUID.nameUUIDFromBytes(String.valueOf(userId).getBytes(StandardCharsets.UTF_8));
        return (int) ((uuid.getLeastSignificantBits() & 0xFFFFFFFL) % 1000);
    }

    // Walks the config tree with the conditions of the user's context, then the instant updates and winners.
    private void evaluate(ConfigUpdate update, ExperimentSnapshot snapshot, boolean showHotfixes, EvalContext context) {
        // getEnrollmentIds returns a copy, so the forced set here cannot change the snapshot.
        Set<Long> forced = snapshot.getEnrollmentIds();
        NodeState state = new NodeState(context, forced);
        // Marks each test that has a forced variant, so NodeState overrides only the variants of
        // those tests. Other tests follow their rules.
        for (ABVariant variant : update.getVariants()) {
            if (forced.contains(variant.getVariantId())) {
                state.forcedTests.add(variant.getTestId());
            }
        }
        SampleRangeCondition sample = new SampleRangeCondition();
        // Uses the customer id when set, else the device id, so the same user lands in the same
        // bucket on each evaluation.
        SampleRangeCondition.setBucketSource(sample,
                new BucketSource(bucketOf(customerUserId != null ? customerUserId : DeviceIdentity.getId())));
        EnabledCondition enabled = new EnabledCondition();
        // The enabled condition reads the sample range and the NodeState for both settings and
        // recording, so walk must push and pop nodes on all of them in step.
        EnabledCondition.setSampleCondition(enabled, sample);
        EnabledCondition.setSettingsState(enabled, state);
        EnabledCondition.setRecordingState(enabled, state);
        EventStack events = new EventStack();
        Map<Long, EventIndexEntry> entries = new HashMap<>();
        Set<Long> ids = new LinkedHashSet<>();
        Map<String, FlaggedValue> values = new HashMap<>();
        Map<String, Long> idsByKey = new HashMap<>();
        // The maps and sets handed to the index are read back after walk to build the new state,
        // so each evaluation needs fresh ones.
        ObjectIndex index = new ObjectIndex(entries, entries, ids, values, idsByKey, new ArrayList<ChangeSegment>(),
                this.context);
        ObjectIndex.setEventStack(index, events);
        ObjectIndex.setEnabledCondition(index, enabled);
        walk(update, state, sample, enabled, events, index);

        Map<String, FlaggedValue> fallback = new HashMap<>();
        // Instant updates write into a separate fallback map, and every entry is judged against
        // the one time taken here.
        ActionState actions = new ActionState(this.context.getClock().currentTime());
        ValidationVisitor validation = new ValidationVisitor(fallback, new HashMap<String, Long>(),
                new ArrayList<ItemWrapper>(), this.context);
        ValidationVisitor.setState(validation, actions);
        List<InstantUpdateEntry> updates = new ArrayList<>(update.getInstantUpdates());
        // Sorted by timestamp so that entries are visited oldest first.
        Collections.sort(updates, Comparator.comparingLong(InstantUpdateEntry::getTimestamp));
        // Instant updates are skipped when any variant is forced, unless showHotfixes is set. For
        // example, forced ids {42} with showHotfixes false apply none of them.
        for (InstantUpdateEntry entry : forced.isEmpty() || showHotfixes ? updates
                : Collections.<InstantUpdateEntry>emptyList()) {
            // Must be set before the visit, because ActionState's isRunning and isFinished read
            // it.
            actions.entry = entry;
            ValidationVisitor.setCurrentSession(validation, new ExperimentSession(entry));
            validation.visitAction(entry);
            for (ConfigItem item : entry.getItems()) {
                validation.visitNode(item);
            }
        }

        List<ABTest> tests = new ArrayList<>();
        // Each collected id contributes the first variant recorded in its entry.
        for (Long id : ids) {
            tests.add(entries.get(id).variants.get(0));
        }
        // userState and enrolledIds are replaced together at the end. Both callers of evaluate are
        // synchronized, so the synchronized getters see the results of a single evaluation.
        userState = new UserState(snapshot, customerUserId, idsByKey, values, fallback, tests);
        enrolledIds = Collections.unmodifiableSet(ids);
    }

    // Pushes the node on the stacks in the order the conditions read each other, visits it and its values, then
    // its children, and pops in reverse.
    private static void walk(NodeVisitable node, NodeState state, SampleRangeCondition sample,
                             EnabledCondition enabled, EventStack events, ObjectIndex index) {
        // state.node changes only when an ExperimentSource node is entered; other nodes leave the
        // last one in place.
        if (node instanceof ExperimentSource) {
            state.node = (ExperimentSource) node;
        }
        sample.push(node);
        state.push(node);
        enabled.push(node);
        events.push(node);
        // The index visits the node first, then a variant's items, before any child is walked.
        node.accept(index);
        if (node instanceof ABVariant) {
            for (ConfigItem item : ((ABVariant) node).getItems()) {
                index.visitNode(item);
            }
        }
        for (NodeVisitable child : node.getChildren()) {
            walk(child, state, sample, enabled, events, index);
        }
        // Popping in the reverse of the push order leaves each stack's top on the parent before
        // the next sibling is pushed.
        events.pop(node);
        enabled.pop(node);
        state.pop(node);
        sample.pop(node);
    }

    // The node being pushed runs when all its rules match; a forced variant wins over the other variants of its test.
    private static final class NodeState extends RecordingState implements SessionState {
        final EvalContext context;
        final Set<Long> forced;
        /**
         * Tests with at least one forced variant, filled by evaluate before walk.
         */
        final Set<Long> forcedTests = new HashSet<>();
        /**
         * Last ExperimentSource entered by walk. The override and rule checks read it.
         */
        ExperimentSource node;

        NodeState(EvalContext context, Set<Long> forced) {
            this.context = context;
            this.forced = forced;
        }

        @Override
        protected Boolean transform(ABVariant variant) {
            return peek();
        }

        @Override
        boolean hasOverride() {
            // Only variants of a test that has a forced variant are overridden. With forced
            // variant 7 in test 3, every variant of test 3 is overridden, and getOverride is true
            // only for variant 7.
            return node instanceof ABVariant && forcedTests.contains(((ABVariant) node).getTestId());
        }

        @Override
        Boolean getOverride() {
            return forced.contains(((ABVariant) node).getVariantId());
        }

        @Override
        public boolean isRunning() {
            // Running requires every targeting rule and every variant rule to match, which means
            // filterNotMatching must return an empty list for both.
            return Rule.filterNotMatching(node.getTargetingRules(), context).isEmpty()
                    && Rule.filterNotMatching(node.getVariantRules(), context).isEmpty();
        }

        @Override
        public boolean overridesEnabled() {
            return false;
        }

        @Override
        public boolean isExcluded() {
            // A node that fails any rule counts as excluded.
            return !isRunning();
        }

        @Override
        public boolean isFinished() {
            return false;
        }
    }

    // An instant update or winner runs from its start time and is finished after its end time.
    private static final class ActionState implements SessionState {
        final long now;
        /**
         * The entry being judged; evaluate sets it before each visit.
         */
        InstantUpdateEntry entry;

        ActionState(long now) {
            this.now = now;
        }

        @Override
        public boolean isRunning() {
            // Runs once its timestamp is at or before now. For example, a timestamp of 1000 with
            // now at 1000 runs.
            return entry.getTimestamp() <= now;
        }

        @Override
        public boolean overridesEnabled() {
            return false;
        }

        @Override
        public boolean isExcluded() {
            return false;
        }

        @Override
        public boolean isFinished() {
            // An entry without an end time never finishes. One whose end time equals now is not
            // yet finished.
            return entry.getEndTime() != null && entry.getEndTime().getTime() < now;
        }
    }
}
