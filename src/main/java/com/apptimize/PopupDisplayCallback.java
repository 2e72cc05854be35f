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
      Result shown = ExperimentUiManager.createPopup(manager, current, popup, root);
      manager.reporter.report(shown.getEvent());
      ExperimentUiManager.showPopup(manager, shown, root);
      if (!ExperimentUiManager.debug) {
        return;
      }
    }
    manager.reporter.report(ExperimentUiManager.generateEvent(manager, current, popup));
    ExperimentUiManager.showPopup(manager, null, root);
  }
}
