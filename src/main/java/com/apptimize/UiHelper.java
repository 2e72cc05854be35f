/*
 * Holds the UI manager built by init; createBinding wraps that manager in a task, and
 * applyBindings runs each binding on the background executor. Segments come from the current
 * snapshot only when its state is an ActionDescriptor.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Connects the config to the visual-experiment UI: builds the UI manager, which the config starts each time its
 * experiments are processed, and hands it the segments of the config in effect.
 */
class UiHelper {
    private static final String TAG = UiHelper.class.getSimpleName();

    final ApptimizeConfig config;
    ExperimentUiManager manager;

    UiHelper(ApptimizeConfig config) {
        this.config = config;
    }

    /**
     * Must run before createBinding, since manager is null until here; the manager hears
     * application lifecycle events only if Apptimize.application already exists at this point.
     */
    void init() {
        manager = new ExperimentUiManager(config.context, config.apptimizeContext, this, config.syncScheduler.client);
        config.addStartListener(new UiCallback(manager));
        if (Apptimize.application != null) {
            Apptimize.application.addListener(manager.dispatcher);
        }
    }

    Object createBinding(ApptimizeTestInfo testInfo, Boolean applyImmediately) {
        return new ApplyConfigTask(manager, applyImmediately);
    }

    /**
     * Each element must be a BaseTask, or the cast throws ClassCastException partway through,
     * after earlier bindings were already submitted.
     */
    void applyBindings(Set bindings) {
        for (Object binding : bindings) {
            BackgroundExecutor.service.execute((BaseTask) binding);
        }
    }

    boolean isRunning() {
        return !config.stopped;
    }

    ActionDescriptor getDescriptor() {
        ExperimentSnapshot snapshot = config.getCurrentSnapshot();
        // Null when there is no snapshot or its state is of another type; getEvents then returns
        // an empty list.
        return snapshot != null && snapshot.getState() instanceof ActionDescriptor
                ? (ActionDescriptor) snapshot.getState() : null;
    }

    List<ChangeSegment> getEvents() {
        ActionDescriptor descriptor = getDescriptor();
        return descriptor == null ? Collections.<ChangeSegment>emptyList() : descriptor.getSegments();
    }

    void report(Object matches) {
        Logger.debug(TAG, String.valueOf(matches));
    }
}
