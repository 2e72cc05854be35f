/*
 * Nodes are made in newTarget, which picks the node type and stores it in a weak map keyed by
 * view, so findTarget returns the same node for a view without keeping the view alive. attach must
 * run each time the tree is shown: the first call builds it with refresh, later ones only refresh
 * the snapshot, and each clears the values recorded during the previous showing.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of an activity's, dialog's or fragment's view tree, as the UI manager caches it: it creates the tree's
 * nodes, hands them the selector tree and records the values they show.
 */
class ViewTreeRoot implements EventSource, EventSink, ValueSink {
    final ExperimentUiManager manager;
    final ViewTarget root;
    private final Map<View, ViewTarget> targets = new WeakHashMap<>();
    /**
     * Values recorded through record since the last attach, in order; matches and getEvent return
     * copies of it.
     */
    private final List<Object> shown = new ArrayList<>();
    private boolean built;

    ViewTreeRoot(ExperimentUiManager manager, View view, Integer index) {
        this.manager = manager;
        // Field initializers have run by now, so newTarget can store the root in targets.
        root = newTarget(view, this, index);
    }

    Object matches() {
        return new ArrayList<>(shown);
    }

    Object getEvent() {
        return matches();
    }

    void applyStyles(TargetGroup group) {
        root.refreshSnapshot();
    }

    void attach() {
        shown.clear();
        if (built) {
            root.refreshSnapshot();
        } else {
            built = true;
            root.refresh();
        }
    }

    void detach() {
        root.propagate(true, Collections.<EventSource>emptySet());
    }

    private ViewTarget newTarget(View view, EventSource parent, Integer index) {
        // Example: a ListView, being an AdapterView, gets an AdapterViewTracker; a TextView gets a
        // ViewNode. Any node stored earlier for the same view is replaced.
        ViewTarget target = view instanceof AdapterView
                ? new AdapterViewTracker((AdapterView) view, parent, index, this)
                : new ViewNode(view, parent, index, this);
        targets.put(view, target);
        return target;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return root.toJson();
    }

    @Override
    public List<AttributeMap> collectPaths() {
        return new ArrayList<>();
    }

    @Override
    public void propagate(boolean enabled, Set<EventSource> sources) {
        root.propagate(enabled, sources);
    }

    @Override
    public SelectorTree getSnapshot() {
        return manager.nodeTree.tree;
    }

    @Override
    public void collectNodes(Set<EventSource> sources) {
        // The root goes in first, then root.collectNodes adds what it collects.
        sources.add(root);
        root.collectNodes(sources);
    }

    @Override
    public ViewActionRegistry getResolver() {
        return manager.registry;
    }

    @Override
    public UiScheduler getScheduler() {
        return manager.dispatcher;
    }

    @Override
    public ValueSink getSink() {
        return this;
    }

    @Override
    public boolean accepts(View view) {
        return true;
    }

    @Override
    public ViewTarget createTarget(View view, EventSource parent, Integer index) {
        ViewTarget target = newTarget(view, parent, index);
        // Posted rather than run, so the node tree handles the new node on a later main-thread
        // turn, after the caller already holds the target.
        manager.dispatcher.post(new NodeRunTask(manager.nodeTree, target));
        return target;
    }

    @Override
    public ViewTarget findTarget(View view) {
        return targets.get(view);
    }

    @Override
    public void record(Object value) {
        shown.add(value);
    }
}
