/*
 * When an activity is ready, shows experiment UI for it or holds it back. If shouldShow is true,
 * hooks resume, the node's matches are reported and the node is attached to the activity's window.
 * Otherwise hooks are suspended, the manager's matches are reported and null is attached.
 */
package com.apptimize;

import android.app.Activity;

class UiActivityCallback extends ActivityCallback {
    final ExperimentUiManager manager;

    UiActivityCallback(ExperimentUiManager manager) {
        this.manager = manager;
    }

    @Override
    public void onActivityReady(Activity resumedActivity) {
        if (manager.shouldShow(resumedActivity)) {
            HookManager.resumeHooks();
            manager.reporter.report(manager.getActivityNode(resumedActivity).matches());
            ExperimentUiManager.attachNode(manager, manager.getActivityNode(resumedActivity), WindowViewUtils.forActivity(resumedActivity));
        } else {
            HookManager.suspendHooks();
            manager.reporter.report(manager.getActivityMatches(resumedActivity));
            ExperimentUiManager.attachNode(manager, null, WindowViewUtils.forActivity(resumedActivity));
        }
    }
}
