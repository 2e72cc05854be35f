package com.apptimize;

import android.view.View;

/**
 * Builds the nodes of the view-tree mirror and hands them the registry, scheduler and sink they share.
 */
public interface EventSink {
    boolean shortCircuit = false;

    ViewActionRegistry getResolver();

    UiScheduler getScheduler();

    ValueSink getSink();

    boolean accepts(View view);

    ViewTarget createTarget(View view, EventSource parent, Integer index);

    ViewTarget findTarget(View view);
}
