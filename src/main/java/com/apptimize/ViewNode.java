/*
 * Mirrors one Android View as a node in a tree of ViewTargets, holding the view weakly so the tree
 * does not keep it alive. Each node narrows its parent source's SelectorTree by its own path (view
 * class plus child index) to get a snapshot. It then lets its children refresh, records each
 * matched change's value to a sink, and schedules layout work. Stored per-binding values are
 * written back to the view in applyBindings, and the applying flag and pendingBindings stop
 * onMethodBound from re-entering. describe builds a recursive JSON tree of geometry, paths,
 * actions and children. While EventSink.shortCircuit is set, most loops stop after their first
 * element.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNode implements ViewTarget {
    static final String TAG = ViewNode.class.getSimpleName();
    private static final String[] strings;
    /**
     * Listeners from the current snapshot. onAppear and onDisappear scan this list for entries
     * whose description matches one of two fixed table entries.
     */
    private List<AbstractJsonDescriptor> actions;
    /**
     * True while applyBindings is writing to the view. onMethodBound ignores callbacks during that
     * window, so writes made here do not trigger another refresh.
     */
    boolean applying;
    /**
     * Values to restore per binding. They are also handed to ViewPropertyReader when narrowing the
     * snapshot, and fillBindingValues uses them in place of the values the resolver reports.
     */
    Map<SerializedPropertyBinding<?, ?, ?>, Object> bindingValues;
    private List<ViewTarget> children;
    private final EventSink factory;
    /**
     * After freeze, update keeps the old provider and index, and propagate skips this subtree
     * unless skipSelf is true.
     */
    private boolean frozen;
    /**
     * Position of the view within its parent, used in this node's path.
     */
    private Integer index;
    /**
     * Bindings whose onMethodBound handling is in progress; a binding already here is not handled
     * again until that call finishes.
     */
    private Set<SerializedPropertyBinding<?, ?, ?>> pendingBindings;
    /**
     * Parent source. Its snapshot is narrowed, and its path list is extended, by this node.
     */
    private EventSource provider;
    private final UiScheduler scheduler;
    final ViewActionRegistry resolver;
    private final ValueSink sink;
    /**
     * Held weakly, so every use checks for a collected view and falls back to an empty result.
     */
    private final WeakReference<View> viewRef;
    /**
     * Starts empty and is replaced only in applySnapshot.
     */
    SelectorTree snapshot = SelectorTree.empty();
    private Integer snapshotVersion = null;

    // Decodes the obfuscated string table.
    static {
        // Fills the 26-slot table. The default case stores slot 0, each case n stores slot n+1 and
        // chains to case n+1, and case 24 stores slot 25 and publishes the table. Characters are
        // XORed with a five-value key cycle chosen by position.
        String[] table = new String[26];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        outer: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 60;
                                break;
                            case 1:
                                key = 88;
                                break;
                            case 2:
                                key = 101;
                                break;
                            case 3:
                                key = 33;
                                break;
                            default:
                                key = 19;
                                break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (currentCase) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue outer;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextCase = 2;
                            continue outer;
                        case 2:
                            target[slot] = decoded;
                            target = table;
                            slot = 4;
                            encoded = "";
                            nextCase = 3;
                            continue outer;
                        case 3:
                            target[slot] = decoded;
                            target = table;
                            slot = 5;
                            encoded = "";
                            nextCase = 4;
                            continue outer;
                        case 4:
                            target[slot] = decoded;
                            target = table;
                            slot = 6;
                            encoded = "";
                            nextCase = 5;
                            continue outer;
                        case 5:
                            target[slot] = decoded;
                            target = table;
                            slot = 7;
                            encoded = "";
                            nextCase = 6;
                            continue outer;
                        case 6:
                            target[slot] = decoded;
                            target = table;
                            slot = 8;
                            encoded = "";
                            nextCase = 7;
                            continue outer;
                        case 7:
                            target[slot] = decoded;
                            target = table;
                            slot = 9;
                            encoded = "";
                            nextCase = 8;
                            continue outer;
                        case 8:
                            target[slot] = decoded;
                            target = table;
                            slot = 10;
                            encoded = "";
                            nextCase = 9;
                            continue outer;
                        case 9:
                            target[slot] = decoded;
                            target = table;
                            slot = 11;
                            encoded = "";
                            nextCase = 10;
                            continue outer;
                        case 10:
                            target[slot] = decoded;
                            target = table;
                            slot = 12;
                            encoded = "";
                            nextCase = 11;
                            continue outer;
                        case 11:
                            target[slot] = decoded;
                            target = table;
                            slot = 13;
                            encoded = "";
                            nextCase = 12;
                            continue outer;
                        case 12:
                            target[slot] = decoded;
                            target = table;
                            slot = 14;
                            encoded = "";
                            nextCase = 13;
                            continue outer;
                        case 13:
                            target[slot] = decoded;
                            target = table;
                            slot = 15;
                            encoded = "";
                            nextCase = 14;
                            continue outer;
                        case 14:
                            target[slot] = decoded;
                            target = table;
                            slot = 16;
                            encoded = "";
                            nextCase = 15;
                            continue outer;
                        case 15:
                            target[slot] = decoded;
                            target = table;
                            slot = 17;
                            encoded = "";
                            nextCase = 16;
                            continue outer;
                        case 16:
                            target[slot] = decoded;
                            target = table;
                            slot = 18;
                            encoded = "";
                            nextCase = 17;
                            continue outer;
                        case 17:
                            target[slot] = decoded;
                            target = table;
                            slot = 19;
                            encoded = "";
                            nextCase = 18;
                            continue outer;
                        case 18:
                            target[slot] = decoded;
                            target = table;
                            slot = 20;
                            encoded = "";
                            nextCase = 19;
                            continue outer;
                        case 19:
                            target[slot] = decoded;
                            target = table;
                            slot = 21;
                            encoded = "";
                            nextCase = 20;
                            continue outer;
                        case 20:
                            target[slot] = decoded;
                            target = table;
                            slot = 22;
                            encoded = "";
                            nextCase = 21;
                            continue outer;
                        case 21:
                            target[slot] = decoded;
                            target = table;
                            slot = 23;
                            encoded = "";
                            nextCase = 22;
                            continue outer;
                        case 22:
                            target[slot] = decoded;
                            target = table;
                            slot = 24;
                            encoded = "";
                            nextCase = 23;
                            continue outer;
                        case 23:
                            target[slot] = decoded;
                            target = table;
                            slot = 25;
                            encoded = "";
                            nextCase = 24;
                            continue outer;
                        case 24:
                            target[slot] = decoded;
                            strings = table;
                            break outer;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    public ViewNode(View view, EventSource eventSource, Integer index, EventSink factory) {
        boolean shortCircuit = EventSink.shortCircuit;
        this.frozen = false;
        this.actions = new ArrayList();
        this.applying = false;
        this.pendingBindings = new HashSet();
        this.viewRef = new WeakReference<>(view);
        this.provider = eventSource;
        this.index = index;
        this.bindingValues = new HashMap();
        this.factory = factory;
        // Resolver, scheduler and sink are fetched from the factory once here and used for the
        // node's whole life.
        this.resolver = factory.getResolver();
        this.scheduler = factory.getScheduler();
        this.sink = factory.getSink();
        this.children = new ArrayList();
        if (shortCircuit) {
            FlowCounter.count++;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void refresh() {
        // The snapshot is refreshed against the current children, and the replacement list is
        // built only afterwards.
        refreshSnapshot();
        this.children = createChildren();
    }

    @Override
    public void update(EventSource eventSource, Integer index) {
        // When frozen, the new parent and index are dropped, but the snapshot is still rebuilt
        // from the old ones.
        if (!this.frozen) {
            this.provider = eventSource;
            this.index = index;
        }
        refreshSnapshot();
    }

    @Override
    public void freeze() {
        this.frozen = true;
    }

    /**
     * Narrows the parent's snapshot to this node's path, reading live view properties with
     * bindingValues applied; a collected view yields an empty tree.
     */
    private SelectorTree buildSnapshot() {
        View view = this.viewRef.get();
        if (view == null) {
            return SelectorTree.empty();
        }
        return this.provider.getSnapshot().narrow(createPath(view), new ViewPropertyReader(this.resolver, view, this.bindingValues));
    }

    @Override
    public void refreshSnapshot() {
        applySnapshot(buildSnapshot());
    }

    private void applySnapshot(SelectorTree tree) {
        boolean shortCircuit = EventSink.shortCircuit;
        // Nothing happens when both the old and new trees are empty, so a node that never matched
        // does no logging, child refresh, recording or layout scheduling.
        if (!this.snapshot.isEmpty() || !tree.isEmpty()) {
            // The logged count is taken from the old snapshot, because the assignment comes after
            // this line.
            Analytics.logView(strings[4] + this.index + strings[6] + this.snapshot.collectNodes().size(), this.viewRef.get());
            this.snapshot = tree;
            // Children refresh after the assignment, so any child that narrows this node's
            // snapshot sees the new tree.
            for (ViewTarget child : this.children) {
                child.refreshSnapshot();
                if (shortCircuit) {
                    break;
                }
            }
            // Each change collected from the new tree has its value recorded to the sink.
            for (ValueChange<?> node : this.snapshot.collectNodes()) {
                Analytics.logChange(strings[5], node);
                this.sink.record(node.getValue());
                if (shortCircuit) {
                    break;
                }
            }
            // Listeners, layout work and snapshotVersion all follow the tree just applied.
            this.actions = this.snapshot.getListeners();
            onLayout();
            this.snapshotVersion = tree.getFirstIndex();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return describe();
    }

    /**
     * Builds one child target per accepted child of a ViewGroup, passing this node as source and
     * the child's position as index. A non-group or collected view gives an empty list. Indexes
     * are raw positions in the parent, so skipped children leave gaps: accepting only children 0
     * and 2 gives indexes 0 and 2.
     */
    protected List<ViewTarget> createChildren() {
        boolean shortCircuit = EventSink.shortCircuit;
        List<ViewTarget> children = new ArrayList<>();
        View view = this.viewRef.get();
        if (view == null) {
            return children;
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            int childCount = parent.getChildCount();
            int i = 0;
            while (i < childCount) {
                // With shortCircuit set, the first child is added without the acceptance check and
                // the loop stops after it.
                if (this.factory.accepts(parent.getChildAt(i)) || shortCircuit) {
                    children.add(this.factory.createTarget(parent.getChildAt(i), this, Integer.valueOf(i)));
                }
                i++;
                if (shortCircuit) {
                    break;
                }
            }
        }
        return children;
    }

    @Override
    public void rebuildChildren() {
        boolean shortCircuit = EventSink.shortCircuit;
        List<ViewTarget> previous = this.children;
        this.children = createChildren();
        Set<EventSource> newChildren = new HashSet<>();
        collectNodes(newChildren);
        for (ViewTarget node : previous) {
            node.propagate(false, newChildren);
            if (shortCircuit) {
                return;
            }
        }
    }

    @Override
    public void collectNodes(Set<EventSource> result) {
        boolean shortCircuit = EventSink.shortCircuit;
        for (ViewTarget child : this.children) {
            result.add(child);
            child.collectNodes(result);
            if (shortCircuit) {
                return;
            }
        }
    }

    /**
     * Builds this node's JSON from three parts: view geometry and paths from describeView, the
     * resolver's action list with values filled in, and each child's JSON, recursively. A
     * collected view yields an empty object, and its children are then not visited.
     */
    private JSONObject describe() throws JSONException {
        boolean shortCircuit = EventSink.shortCircuit;
        this.scheduler.onDescribe();
        View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        }
        JSONObject json = describeView(view);
        JSONArray actions = this.resolver.describeView(view);
        fillBindingValues(view, actions);
        // An empty action list is only logged with the view's class name; the JSON is still
        // produced.
        if (actions.length() == 0) {
            Logger.log(TAG, strings[24] + view.getClass().getName());
        }
        JSONArray childNodes = new JSONArray();
        for (EventSource node : this.children) {
            childNodes.put(node.toJson());
            if (shortCircuit) {
                break;
            }
        }
        json.put(strings[23], childNodes);
        json.put(strings[25], actions);
        return json;
    }

    /**
     * For each action, finds its binding by a name field and writes a value field into the action.
     * That value is the stored bindingValues entry when one exists, otherwise a value copied from
     * another of the action's fields. For example, a binding with 5 stored gets 5, while one with
     * nothing stored keeps the resolver's value.
     */
    private void fillBindingValues(View view, JSONArray actions) throws JSONException {
        Object value;
        boolean shortCircuit = EventSink.shortCircuit;
        int i = 0;
        while (i < actions.length()) {
            JSONObject action = actions.getJSONObject(i);
            SerializedPropertyBinding<?, ?, ?> binding = this.resolver.findForObject(view, action.getString(strings[18]));
            // containsKey rather than a null check, so a stored null still overrides the reported
            // value.
            if (this.bindingValues.containsKey(binding)) {
                Object boundValue = this.bindingValues.get(binding);
                value = shortCircuit ? action.get(strings[20]) : boundValue;
            } else {
                value = action.get(strings[20]);
            }
            action.put(strings[19], value);
            i++;
            if (shortCircuit) {
                return;
            }
        }
    }

    @Override
    public SelectorTree getSnapshot() {
        return this.snapshot;
    }

    @Override
    public List<AttributeMap> collectPaths() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList();
        }
        List<AttributeMap> paths = this.provider.collectPaths();
        paths.add(createPath(view));
        return paths;
    }

    /**
     * Paths key on the view's class and index, so two siblings of the same class differ only by
     * index.
     */
    protected AttributeMap createPath(View view) {
        return MapUtils.create(view.getClass(), strings[2], this.index);
    }

    private JSONObject describeView(View view) throws JSONException {
        Point offset = WindowViewUtils.getOffset(view);
        JSONObject json = new JSONObject();
        // Left and top are shifted by the offset from WindowViewUtils, while width and height are
        // not. For example, getLeft 10 with offset.x 100 gives 110.
        json.put(strings[12], view.getLeft() + offset.x);
        json.put(strings[11], view.getClass().getName());
        json.put(strings[16], AttributeMap.listToJson(collectPaths()));
        json.put(strings[15], getClickActions(view));
        json.put(strings[17], createViewProperties(view));
        json.put(strings[9], view.getWidth());
        json.put(strings[8], view.getTop() + offset.y);
        json.put(strings[10], view.getHeight());
        json.put(strings[14], WindowViewUtils.describeState(view));
        // The clipping entry is written only for ViewGroups.
        if (view instanceof ViewGroup) {
            json.put(strings[13], ViewGroupUtils.canClipChildren((ViewGroup) view));
        }
        return json;
    }

    private JSONObject createViewProperties(View view) throws JSONException {
        return new ScrollPositionJson(this, view);
    }

    protected JSONArray getClickActions(View view) {
        JSONArray actions = new JSONArray();
        // A non-clickable view gets an empty array; a clickable one gets a single fixed entry.
        if (view.isClickable()) {
            actions.put(strings[0]);
        }
        return actions;
    }

    @Override
    public void propagate(boolean skipSelf, Set<EventSource> newChildren) {
        boolean shortCircuit = EventSink.shortCircuit;
        // A frozen node is handled only when skipSelf is true. Children are always visited with
        // false, so a frozen child stops the walk at its level.
        if (!this.frozen || skipSelf) {
            if (!newChildren.contains(this)) {
                resetBindings();
            }
            for (EventSource node : this.children) {
                node.propagate(false, newChildren);
                if (shortCircuit) {
                    return;
                }
            }
        }
    }

    private void resetBindings() {
        // An empty exception set means every stored binding is considered for writing back.
        applyBindings(Collections.emptySet());
    }

    /**
     * Writes each stored binding value to the live view unless the binding is in exceptions. The
     * write is skipped when the current value deep-equals the stored one. If reading the current
     * value throws ConfigException or JSONException, the error is logged and the value is written
     * anyway.
     */
    private void applyBindings(Collection<SerializedPropertyBinding<?, ?, ?>> exceptions) {
        try {
            boolean shortCircuit = EventSink.shortCircuit;
            this.scheduler.onApply();
            View view = this.viewRef.get();
            if (view != null) {
                boolean wasApplying = this.applying;
                // The previous flag is saved and restored in finally, so a nested call returns the
                // outer call's state instead of clearing it.
                this.applying = true;
                try {
                    if (!this.bindingValues.isEmpty()) {
                        for (Map.Entry<SerializedPropertyBinding<?, ?, ?>, Object> bindingAndValue : this.bindingValues.entrySet()) {
                            SerializedPropertyBinding<?, ?, ?> binding = bindingAndValue.getKey();
                            if (!exceptions.contains(binding) || shortCircuit) {
                                boolean different = true;
                                try {
                                    Object oldValue = binding.readValue(view);
                                    if (ObjectComparator.deepEquals(oldValue, bindingAndValue.getValue())) {
                                        different = false;
                                    }
                                } catch (ConfigException ex) {
                                    Logger.logError(TAG, strings[22] + binding.getName(), ex);
                                } catch (JSONException ex) {
                                    Logger.logError(TAG, strings[21] + binding.getName(), ex);
                                }
                                if (different) {
                                    binding.writeValue(view, bindingAndValue.getValue());
                                }
                            }
                            if (shortCircuit) {
                                return;
                            }
                        }
                    }
                } finally {
                    this.applying = wasApplying;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, including one from writeValue, passes through rethrow unchanged.
            throw rethrow(thrown);
        }
    }

    private void scheduleBindingTask(SerializedPropertyBinding<?, ?, ?> binding) {
        // Must run on the main thread, or IllegalStateException is thrown.
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException(strings[1]);
        }
        // A RemoveBindingTask is posted only for a binding with a stored value, and only while the
        // view is still alive.
        if (this.bindingValues.containsKey(binding)) {
            View view = this.viewRef.get();
            if (view == null) {
                return;
            }
            this.scheduler.post(new RemoveBindingTask(this, binding, view));
        }
    }

    private void onLayout() {
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }
        // Layout work is keyed to the live view; a collected view schedules nothing.
        this.scheduler.scheduleLayout(view, new LayoutTask(this, view));
    }

    @Override
    public void onMethodBound(SerializedPropertyBinding<?, ?, ?> binding, Method method) {
        // Callbacks raised during applyBindings, and repeat callbacks for a binding already being
        // handled, return at once.
        if (this.applying || this.pendingBindings.contains(binding)) {
            return;
        }
        try {
            // The binding stays marked pending while its task is scheduled and the snapshot
            // refreshed, and finally clears the mark even if those steps throw.
            this.pendingBindings.add(binding);
            if (DebugConfig.traceEnabled) {
                ReflectionTracer.trace(binding, method);
            }
            scheduleBindingTask(binding);
            refreshSnapshot();
        } finally {
            this.pendingBindings.remove(binding);
        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    @Override
    public void onAppear() {
        boolean shortCircuit = EventSink.shortCircuit;
        // Records the label of each listener whose description equals one fixed table entry;
        // onDisappear does the same with a different entry.
        for (AbstractJsonDescriptor action : this.actions) {
            if (action.getDescription().equals(strings[7])) {
                this.sink.record(action.getLabel());
            }
            if (shortCircuit) {
                return;
            }
        }
    }

    @Override
    public void onDisappear() {
        boolean shortCircuit = EventSink.shortCircuit;
        for (AbstractJsonDescriptor action : this.actions) {
            if (action.getDescription().equals(strings[3])) {
                this.sink.record(action.getLabel());
            }
            if (shortCircuit) {
                return;
            }
        }
    }
}
