/*
 * When an activity is ready, shows the popup if the manager allows it in that activity: it builds
 * a view tree, reports the tree's event, then shows it. Otherwise it reports an event generated
 * for the activity and calls showPopup with null.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupDisplayCallback extends ActivityCallback {
  final DialogEvent popup;
  final View root;
  final ExperimentUiManager manager;

  PopupDisplayCallback(ExperimentUiManager manager,
                       DialogEvent popup,
                       View root) {
    this.manager = manager;
    this.popup = popup;
    this.root = root;
  }

  @Override
  public void onActivityReady(Activity activity) {
    if (manager.shouldShow(activity)) {
      ViewTreeRoot shown = ExperimentUiManager.createPopup(manager, activity, popup, root);
      // The event is reported before showPopup runs.
      manager.reporter.report(shown.getEvent());
      ExperimentUiManager.showPopup(manager, shown, root);
      if (!ExperimentUiManager.debug) {
        return;
      }
    }
    manager.reporter.report(ExperimentUiManager.generateEvent(manager, activity, popup));
    ExperimentUiManager.showPopup(manager, null, root);
  }
}
