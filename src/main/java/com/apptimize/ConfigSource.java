package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Source of fetched configurations; downloads the group lists their targeting rules name.
 */
final class ConfigSource implements DataSource {
    static final String TAG = ConfigSource.class.getSimpleName();
    static final String RULES = Rule.class.getSimpleName();

    final AtomicReference<ConfigListener> contexts = new AtomicReference<>();
    final ExecutorService executor;
    final ApiClient urlLoader;
    final Map<String, Set<String>> loadedConfigs = new ConcurrentHashMap<>();
    final EventDispatcher dispatcher = new EventDispatchHandler(this);

    ConfigSource(ApiClient urlLoader, ExecutorService executor) {
        this.urlLoader = urlLoader;
        this.executor = executor;
    }

    void setListener(ConfigListener listener) {
        contexts.set(listener);
    }

    DataSource getDataSource() {
        return this;
    }

    Object getConfig() {
        throw new UnsupportedOperationException();
    }

    Map<String, Set<String>> getGroups() {
        return loadedConfigs;
    }

    Map<String, Set<String>> collectFeatureMap() {
        throw new UnsupportedOperationException();
    }

    void updateConfigUrls(Set<String> urls) {
        loadedConfigs.keySet().retainAll(urls);
    }

    void apply(ConfigUpdate update, String urlsHash, String header, BaseTask done) {
        throw new UnsupportedOperationException();
    }

    static Set<String> collectConfigUrls(ConfigUpdate update, EvalContext context) throws ApiException {
        TargetCollector collector = new TargetCollector(context);
        collect(update, collector);
        return collector.getKeys();
    }

    private static void collect(NodeVisitable node, TargetCollector collector) throws ApiException {
        if (collector.matches(node)) {
            throw new ApiException(TAG);
        }
        for (NodeVisitable child : node.getChildren()) {
            collect(child, collector);
        }
    }
}
