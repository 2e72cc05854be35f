package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds shared state for observing values: a weak-keyed map from objects to integers, a
 * copy-on-write listener list, a view finder and a UI scheduler.
 */
class ObserverHost {
    static final String tag = ObserverHost.class.getSimpleName();

    /**
     * Weak keys, so an entry does not keep its object alive.
     */
    final Map<Object, Integer> values = new WeakHashMap<>();
    final List<ValueListener> listeners = new CopyOnWriteArrayList<>();
    final EventSink viewFinder;
    final UiScheduler executor;

    ObserverHost(EventSink viewFinder, UiScheduler executor) {
        this.viewFinder = viewFinder;
        this.executor = executor;
    }
}
