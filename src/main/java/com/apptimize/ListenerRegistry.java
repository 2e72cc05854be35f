/*
 * Collects activity lifecycle listeners and passes app events on to a delegate. Events are dropped
 * while no delegate is set.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry implements ListenerSource {

    private EventDelegate delegate;
    private static final String TAG = ListenerRegistry.class.getSimpleName();
    /**
     * Copy-on-write, so listeners can be added while another thread iterates the list.
     */
    final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);

    }

    @Override
    public void forwardEvent(AppEvent event) {
        if (delegate != null) {
            delegate.forward(event);
        }
    }
}
