/*
 * Carries one change notification: the listener registry, the snapshot before and after, and a
 * flag for another process.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ListenerDispatch {
    final Listeners manager;
    final ExperimentSnapshot from;
    final ExperimentSnapshot to;
    final boolean onOtherProcess;

    ListenerDispatch(Listeners manager, ExperimentSnapshot from, ExperimentSnapshot to, boolean onOtherProcess) {
        this.manager = manager;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    static final class Listeners {
        /**
         * Copy-on-write, so listeners can be added or removed while another thread iterates,
         * without a ConcurrentModificationException.
         */
        final List<ExperimentChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    }
}
