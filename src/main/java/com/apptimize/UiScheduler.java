/*
 * Every task reaches the main thread wrapped in a DelegatedRunTask or ScheduledRunTask built with
 * this scheduler. Hooks waiting for an activity sit in a queue until onResumed, and onPaused
 * forgets the recorded activity, so hooks handed over after it wait for the next resume.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs tasks on the main thread, traced, under the task runner's guard, and runs activity callbacks against the
 * resumed activity: the resume hooks at each resume, the others once, as soon as an activity is resumed.
 */
final class UiScheduler implements ActivityLifecycleListener {
    static final String TAG = UiScheduler.class.getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Thread runningThread;
    /**
     * Run on every resume; copy-on-write lists let hooks be added while a resume is iterating.
     */
    final List<LifecycleHook> resumeHooks = new CopyOnWriteArrayList<>();
    private final List<LifecycleHook> waiting = new CopyOnWriteArrayList<>();
    /**
     * Weak, so this field never keeps an activity from being collected; it starts empty, so
     * getActivity returns null before the first resume.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    void execute(BaseTask task) {
        // On the main thread the task runs before execute returns; from any other thread it is
        // posted and runs later.
        if (AppUtils.isMainThread()) {
            new DelegatedRunTask(this, task).run();
        } else {
            post(task);
        }
    }

    void post(BaseTask task) {
        mainHandler.post(new DelegatedRunTask(this, task));
    }

    void schedule(BaseTask task) {
        mainHandler.post(new ScheduledRunTask(this, task));
    }

    void scheduleLayout(View view, BaseTask task) {
        view.post(new ScheduledRunTask(this, task));
    }

    /**
     * onDescribe and onApply only assert they are on the main thread; any other thread gets
     * IllegalStateException.
     */
    void onDescribe() {
        checkMainThread();
    }

    void onApply() {
        checkMainThread();
    }

    private static void checkMainThread() {
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException();
        }
    }

    Activity getActivity() {
        return resumed.get();
    }

    void runOnActivity(LifecycleHook hook) {
        Activity activity = resumed.get();
        if (activity == null) {
            waiting.add(hook);
        } else {
            ready(hook, activity);
        }
    }

    /**
     * Catches RuntimeException so a failing hook is logged, under its string form, and the
     * remaining hooks still run.
     */
    private static void ready(LifecycleHook hook, Activity activity) {
        try {
            hook.onActivityReady(activity);
        } catch (RuntimeException e) {
            Logger.error(TAG, String.valueOf(hook), e);
        }
    }

    @Override
    public void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
        for (LifecycleHook hook : resumeHooks) {
            ready(hook, activity);
        }
        // The copy-on-write iterator walks a snapshot, so removing while iterating is allowed;
        // each waiting hook runs once and is gone before the next resume.
        for (LifecycleHook hook : waiting) {
            waiting.remove(hook);
            ready(hook, activity);
        }
    }

    @Override
    public void onPaused(Activity activity) {
        // Clears only when the paused activity is the recorded one: if A resumes, then B resumes,
        // then A's pause arrives, B stays recorded.
        if (resumed.get() == activity) {
            resumed.clear();
        }
    }

    @Override
    public void onCreated(Activity activity) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }
}
