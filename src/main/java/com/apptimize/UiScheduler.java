package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Runs tasks on the main thread, traced, under the task runner's guard.
 */
final class UiScheduler {
    static final String handler = UiScheduler.class.getSimpleName();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Thread runningThread;

    void execute(BaseTask task) {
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
}
