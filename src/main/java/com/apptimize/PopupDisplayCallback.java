package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupDisplayCallback extends ActivityCallback {
  final DialogEvent popup;
  final View root;
  final ExperimentUiManager manager;

  PopupDisplayCallback(ExperimentUiManager apptimize,
                       DialogEvent eventAction,
                       View decorView) {
    manager = apptimize;
    popup = eventAction;
    root = decorView;
  }

  @Override
  public void onActivityReady(Activity current) {
    if (manager.shouldShow(current)) {
      manager.reporter.report(ExperimentUiManager.createPopup(manager, current, popup, root).getEvent());
      ExperimentUiManager.showPopup(manager, ExperimentUiManager.createPopup(manager, current, popup, root), root);
      if (!ExperimentUiManager.debug) {
        return;
      }
    }
    manager.reporter.report(ExperimentUiManager.generateEvent(manager, current, popup));
    ExperimentUiManager.showPopup(manager, null, root);
  }
}
