package com.apptimize;

import java.util.List;
import java.util.Set;

class ExperimentManager {
    static final String logTag = ExperimentManager.class.getSimpleName();

    final StateManager stateManager;
    final DataStore bundledConfigSource;
    final DataStore persistentStorage;
    final List<DataSource> dataSources;
    final ApptimizeConfig config;
    final UserIdProvider userIdProvider;
    final AttributeStore attributeStore;
    final String apiKey;
    final String sdkKey;
    final ApptimizeContext context;
    final Object sourceConfig;
    private String customerUserId;
    private ListenerStarter startCallback;

    ExperimentManager(StateManager stateManager, DataStore bundledConfigSource, DataStore persistentStorage,
                      List<DataSource> dataSources, ApptimizeConfig config, UserIdProvider userIdProvider,
                      AttributeStore attributeStore, String apiKey, String customerUserId, String sdkKey,
                      ApptimizeContext context, Object sourceConfig) {
        this.stateManager = stateManager;
        this.bundledConfigSource = bundledConfigSource;
        this.persistentStorage = persistentStorage;
        this.dataSources = dataSources;
        this.config = config;
        this.userIdProvider = userIdProvider;
        this.attributeStore = attributeStore;
        this.apiKey = apiKey;
        this.customerUserId = customerUserId;
        this.sdkKey = sdkKey;
        this.context = context;
        this.sourceConfig = sourceConfig;
    }

    synchronized void setStartCallback(ListenerStarter startCallback) {
        this.startCallback = startCallback;
    }

    synchronized void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    void refresh(ResultSet results, Set<Long> enrollmentIds, boolean useCache, EvalContext context,
                 RefreshCallback callback) {
        callback.onRefreshed(false);
    }

    void processRun(ConfigUpdate update, String apiKey, String userId, boolean storeEnrollments, ResultSet results,
                    Set<Long> enrollmentIds, boolean useCache, EvalContext context, BaseTask task) {
        throw new UnsupportedOperationException();
    }

    void runWithCallback(ConfigUpdate update, String apiKey, String userId, ResultSet results,
                         Set<Long> enrollmentIds, boolean useCache, EvalContext context, BaseTask task) {
        throw new UnsupportedOperationException();
    }

    void processUpdate(ConfigUpdate update) {
        throw new UnsupportedOperationException();
    }

    void applyMetadata(ActionDescriptor metadata, ResultSet results, ExperimentSnapshot snapshot, Set forcedIds,
                       boolean useCache, EvalContext context) {
        throw new UnsupportedOperationException();
    }

    void flush() {
        throw new UnsupportedOperationException();
    }

    void finishPending() {
        throw new UnsupportedOperationException();
    }

    ExperimentSnapshot getCurrentSnapshot() {
        return null;
    }

    UserState getUserState() {
        return null;
    }

    Set<Long> getEnrolledIds() {
        return java.util.Collections.emptySet();
    }
}
