/*
 * Keeps the most recent config JSON under its lock and passes updates on. apply sends an update
 * through an EventDispatchHandler together with a DeliveryTask; when that task runs it caches the
 * update's JSON, calls stop() and hands the update, API key, customer user id and done task to the
 * listener's config. loadedConfigs is a concurrent map from URL keys to string sets that
 * updateConfigUrls prunes. collectConfigUrls walks an update's tree with a TargetCollector and
 * returns its keys.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Source of fetched configurations: downloads the group lists their targeting rules name, hands each one to the
 * {@link ApptimizeConfig} and keeps the last one through a {@link ConfigStore} for the next start.
 */
final class ConfigSource extends ResultCallback.Stored<JSONObject> implements DataSource {
    static final String TAG = ConfigSource.class.getSimpleName();
    static final String RULES = Rule.class.getSimpleName();

    /**
     * Must be set before any DeliveryTask runs, since the task reads the listener without a null
     * check.
     */
    final AtomicReference<ConfigListener> listener = new AtomicReference<>();
    final ExecutorService executor;
    final ApiClient urlLoader;
    /**
     * The methods below read and prune it without the object lock; collectFeatureMap's copy is
     * shallow, so the sets inside it are shared with this map.
     */
    final Map<String, Set<String>> loadedConfigs = new ConcurrentHashMap<>();
    final EventDispatcher dispatcher = new EventDispatchHandler(this);
    private JSONObject cached;

    ConfigSource(ApiClient urlLoader, ExecutorService executor, PersistentStorage storage, ApptimizeContext context) {
        super(ConfigStore.jsonValues, storage, context);
        this.urlLoader = urlLoader;
        this.executor = executor;
        start();
    }

    void setListener(ConfigListener listener) {
        this.listener.set(listener);
    }

    DataSource getDataSource() {
        return this;
    }

    @Override
    String getEndpoint() {
        return TAG;
    }

    @Override
    synchronized JSONObject getConfig() {
        return cached;
    }

    @Override
    synchronized void handleResult(JSONObject config) {
        cached = config;
    }

    Map<String, Set<String>> getGroups() {
        return loadedConfigs;
    }

    Map<String, Set<String>> collectFeatureMap() {
        return new HashMap<>(loadedConfigs);
    }

    void updateConfigUrls(Set<String> urls) {
        // Keeps only the keys found in the given set: keys {a, b} with urls {b, c} leave just b,
        // and no entry is added for c.
        loadedConfigs.keySet().retainAll(urls);
    }

    /**
     * Delivery happens only when the dispatcher runs the DeliveryTask.
     */
    void apply(ConfigUpdate update, String urlsHash, String header, BaseTask done) {
        dispatcher.dispatchWithFallback(update, new DeliveryTask(this, update, done));
    }

    /**
     * Returns only when no node in the tree matches: the first match throws ApiException. The keys
     * are whatever the collector holds after the walk.
     */
    static Set<String> collectConfigUrls(ConfigUpdate update, EvalContext context) throws ApiException {
        TargetCollector collector = new TargetCollector(context);
        collect(update, collector);
        return collector.getKeys();
    }

    /**
     * Depth first, each parent before its children; the first match stops the whole walk, with
     * this class's tag as the message.
     */
    private static void collect(NodeVisitable node, TargetCollector collector) throws ApiException {
        if (collector.matches(node)) {
            throw new ApiException(TAG);
        }
        for (NodeVisitable child : node.getChildren()) {
            collect(child, collector);
        }
    }

    private static final class DeliveryTask extends BaseTask {
        private final ConfigSource source;
        private final ConfigUpdate update;
        private final BaseTask done;

        DeliveryTask(ConfigSource source, ConfigUpdate update, BaseTask done) {
            this.source = source;
            this.update = update;
            this.done = done;
        }

        @Override
        public void run() {
            // Caches the update before notifying the config, so getConfig already returns it while
            // runWithCallback runs.
            source.handleResult(update.toJson());
            source.stop();
            ApptimizeConfig config = source.listener.get().config;
            config.runWithCallback(update, config.getApiKey(), config.getCustomerUserId(), done);
        }
    }
}
