package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Applies the visual experiments to the app's activities, fragments and dialogs.
 */
class ExperimentUiManager {
    static final String TAG = ExperimentUiManager.class.getSimpleName();
    static boolean debug = false;
    static boolean flag = false;

    MatchReporter reporter;
    BitmapLoader config;
    TargetGroup nodeTree;
    UiScheduler dispatcher;
    FragmentRegistry fragmentRegistry;
    final Map<Object, Boolean> fragmentStates = new WeakHashMap<>();
    boolean requireFragmentState;

    interface MatchReporter {
        List<SdkConstants> getEvents();

        void report(Object matches);
    }

    interface FragmentRegistry {
        void register(Object fragment);
    }

    interface Popup {
        Object getEvent();
    }

    void startManager(boolean restart) {
        throw new UnsupportedOperationException();
    }

    void processActivity(Activity activity) {
        throw new UnsupportedOperationException();
    }

    boolean shouldShow(Activity activity) {
        throw new UnsupportedOperationException();
    }

    Result getActivityNode(Activity activity) {
        throw new UnsupportedOperationException();
    }

    Object getActivityMatches(Activity activity) {
        throw new UnsupportedOperationException();
    }

    Result getObjectNode(Object fragment, View root, Integer position) {
        throw new UnsupportedOperationException();
    }

    Iterable<Result> getAllNodes() {
        throw new UnsupportedOperationException();
    }

    void refreshAll() {
        throw new UnsupportedOperationException();
    }

    void sendDialogFeedback(DialogEvent event, View view) {
        throw new UnsupportedOperationException();
    }

    void sendDialogCancel(DialogEvent event) {
        throw new UnsupportedOperationException();
    }

    static void access$1600(ExperimentUiManager manager, Result node, View root) {
        throw new UnsupportedOperationException();
    }

    static void access$2200(ExperimentUiManager manager, Object fragment, Integer position) {
        throw new UnsupportedOperationException();
    }

    static Popup createPopup(ExperimentUiManager manager, Activity activity, DialogEvent event, View root) {
        throw new UnsupportedOperationException();
    }

    static void showPopup(ExperimentUiManager manager, Popup popup, View root) {
        throw new UnsupportedOperationException();
    }

    static Object generateEvent(ExperimentUiManager manager, Activity activity, DialogEvent event) {
        throw new UnsupportedOperationException();
    }
}
