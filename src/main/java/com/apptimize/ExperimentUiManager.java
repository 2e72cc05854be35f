/*
 * Keeps the view-tree mirror of each activity, fragment and dialog, cached by key, and tracks
 * which tree is attached to each root view. startManager marks the manager started and fetches the
 * descriptor on the background executor. Images are loaded before ApplyConfigTask runs. Incoming
 * JSON messages either start a screen capture or apply change segments to nodeTree. Display
 * happens only when the manager has started and the reporter is running.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the visual experiments to the app's activities, fragments and dialogs: each resumed activity's view tree
 * gets the changes of the segments in effect, and gets its original values back when they no longer apply or the
 * SDK has stopped.
 */
class ExperimentUiManager implements EventHandler {
    static final String TAG = ExperimentUiManager.class.getSimpleName();
    private static final String[] KEYS = {"", "", ""};
    static boolean debug = false;
    static boolean flag = false;

    final UiHelper reporter;
    final BitmapLoader bitmapLoader;
    final TargetGroup nodeTree = new TargetGroup();
    final UiScheduler dispatcher = new UiScheduler();
    final FragmentRegistry fragmentRegistry = new FragmentRegistry();
    /**
     * Weak keys let fragments be collected without being removed here.
     */
    final Map<Object, Boolean> fragmentStates = new WeakHashMap<>();
    boolean requireFragmentState;
    final ViewActionRegistry registry;
    final ScreenCapture capture;
    /**
     * Roots keyed by activity, fragment or dialog; node() reuses an existing root, so each key
     * maps to one tree.
     */
    private final ViewTreeCache<Object> nodes = new ViewTreeCache<>(true);
    /**
     * Maps each root view to the tree attached to it. Weak keys drop an entry once its view is
     * collected.
     */
    private final Map<View, ViewTreeRoot> attached = new WeakHashMap<>();
    /**
     * volatile so that a start on one thread is seen by shouldShow on another.
     */
    private volatile boolean started;

    static final class FragmentRegistry {
        /**
         * A weak set, so registering a fragment does not keep it alive.
         */
        private final Set<Object> fragments = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

        synchronized void register(Object fragment) {
            fragments.add(fragment);
        }
    }

    ExperimentUiManager(Context context, ApptimizeContext settings, UiHelper reporter, ApiClient client) {
        this.reporter = reporter;
        bitmapLoader = new BitmapLoader(context, dispatcher, BackgroundExecutor.service, new LoaderOptions(), settings);
        // The bitmap loader must exist first, because the background binding resolves drawables
        // through the loader's job.
        registry = createRegistry(bitmapLoader.createJob());
        capture = new ScreenCapture(this, settings, client);
        dispatcher.resumeHooks.add(new DelegatingActivityCallback(new ActivityGate(this)));
    }

    private static ViewActionRegistry createRegistry(DrawableResolver images) {
        // Registers the view properties an experiment can change, namely text, text color,
        // gravity, text style and background. Each pairs a serialized type with a converter or an
        // accessor.
        ViewActionRegistry registry = new ViewActionRegistry();
        NumberType number = new NumberType(1);
        registry.register(SerializedPropertyBinding.create("text", new SerializedType<>(String.class), ConverterFactory.forText(),
                AccessorFactory.create(TextView.class, CharSequence.class, "text")));
        registry.register(SerializedPropertyBinding.create("textColor", number,
                AccessorFactory.create(TextView.class, int.class, "getCurrentTextColor", "setTextColor")));
        registry.register(SerializedPropertyBinding.create("gravity", number, new TextGravityAccessor(null)));
        registry.register(SerializedPropertyBinding.create("textStyle", number, new TextStyleBinding()));
        registry.register(SerializedPropertyBinding.create(KnownKeySet.BACKGROUND, new SerializedType<>(Object.class),
                ConverterFactory.forDrawables(images), AccessorFactory.create(View.class, Drawable.class, KnownKeySet.BACKGROUND)));
        return registry;
    }

    void startManager(boolean restart) {
        started = true;
        BackgroundExecutor.service.execute(new FetchTask(this));
    }

    void processActivity(Activity activity) {
        new UiActivityCallback(this).onActivityReady(activity);
    }

    boolean shouldShow(Activity activity) {
        return started && reporter.isRunning();
    }

    ViewTreeRoot getActivityNode(Activity activity) {
        return node(activity, WindowViewUtils.forActivity(activity), null);
    }

    /**
     * Returns the cached root for key, creating and caching one on the first request. Later calls
     * ignore root and index.
     */
    private ViewTreeRoot node(Object key, View root, Integer index) {
        ViewTreeRoot node = nodes.getValue(key);
        if (node == null) {
            node = new ViewTreeRoot(this, root, index);
            nodes.putValue(key, node);
        }
        return node;
    }

    Object getActivityMatches(Activity activity) {
        return Collections.emptyList();
    }

    ViewTreeRoot getObjectNode(Object fragment, View root, Integer position) {
        return node(fragment, root, position);
    }

    Iterable<ViewTreeRoot> getAllNodes() {
        return nodes.values();
    }

    void refreshAll() {
        // Nothing happens when the scheduler knows no current activity.
        Activity activity = dispatcher.getActivity();
        if (activity != null) {
            processActivity(activity);
        }
    }

    void sendDialogFeedback(DialogEvent event, View view) {
        dispatcher.runOnActivity(new PopupDisplayCallback(this, event, view));
    }

    void sendDialogCancel(DialogEvent event) {
        // Drops the dialog's cached root, so a reopened dialog gets a new one.
        nodes.remove(event.dialog);
    }

    @Override
    public void refresh() {
        // Posts the refresh to the scheduler instead of running it on the caller's thread.
        dispatcher.execute(new RefreshAllTask(this));
    }

    @Override
    public void handleCapture(JSONObject message) {
        // Passes a string field, or null when it is absent, and a second raw field on to the
        // capture.
        capture.start(message.optString(KEYS[0], null), message.opt(KEYS[1]));
    }

    @Override
    public void handleInspect(JSONObject message) {
        // Inspect takes the same path as capture.
        handleCapture(message);
    }

    @Override
    public void handleApply(JSONObject message) {
        try {
            nodeTree.apply(ChangeSegment.listFromJson(message.getJSONArray(KEYS[2])));
        } catch (JSONException e) {
            Logger.warn(TAG, String.valueOf(message), e);
        }
    }

    @Override
    public void handleShow(JSONObject message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void handleSelect(JSONObject message) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void handleQuery(JSONObject message) {
        throw new UnsupportedOperationException();
    }

    /**
     * Attaches node to root, or removes and detaches the tree on root when node is null. A
     * different tree already on that root is detached first. Attaching the same node again calls
     * attach again without a detach.
     */
    static void attachNode(ExperimentUiManager manager, ViewTreeRoot node, View root) {
        ViewTreeRoot previous = node == null ? manager.attached.remove(root) : manager.attached.put(root, node);
        if (previous != null && previous != node) {
            previous.detach();
        }
        if (node != null) {
            node.attach();
        }
    }

    static void removeFragmentNode(ExperimentUiManager manager, Object fragment, Integer position) {
        manager.nodes.remove(fragment);
    }

    static ViewTreeRoot createPopup(ExperimentUiManager manager, Activity activity, DialogEvent event, View root) {
        // Dialogs are cached by their dialog object, like activities and fragments.
        return manager.node(event.dialog, root, null);
    }

    static void showPopup(ExperimentUiManager manager, ViewTreeRoot popup, View root) {
        attachNode(manager, popup, root);
    }

    static Object generateEvent(ExperimentUiManager manager, Activity activity, DialogEvent event) {
        return manager.getActivityMatches(activity);
    }

    private static final class FetchTask extends BaseTask {
        private final ExperimentUiManager manager;

        FetchTask(ExperimentUiManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            ActionDescriptor descriptor = manager.reporter.getDescriptor();
            ApplyConfigTask apply = new ApplyConfigTask(manager, true);
            // With no descriptor the config is applied at once. Otherwise the descriptor and the
            // apply task go to the bitmap loader's fetchRequest.
            if (descriptor == null) {
                apply.run();
            } else {
                manager.bitmapLoader.fetchRequest(descriptor, apply);
            }
        }
    }
}
