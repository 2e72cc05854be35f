package com.apptimize;

import android.app.Activity;

class LifecycleListener implements LifecycleHookListener {
  final EventReporter owner;

  private LifecycleListener(EventReporter eventReporter) {
    owner = eventReporter;
  }

  @Override
  public void onBecameForeground() {
    owner.setEnabled(true);
  }

  @Override
  public void onActivityPaused(Activity current) {
    owner.setEnabled(false);
  }

  @Override
  public void onActivityStopped(Activity current) {
    onActivityPaused(current);
  }

  LifecycleListener(EventReporter reporter, BatchItem marker) {
    this(reporter);
  }
}
