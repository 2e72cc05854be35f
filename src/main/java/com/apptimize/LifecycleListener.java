/*
 * Lifecycle listener that enables its EventReporter when the app goes to the background and
 * disables it when the app comes to the foreground. A resumed activity is handled exactly like a
 * foreground event.
 */
package com.apptimize;

import android.app.Activity;

class LifecycleListener implements LifecycleHookListener {
  final EventReporter owner;

  private LifecycleListener(EventReporter eventReporter) {
    owner = eventReporter;
  }

  @Override
  public void onAppBackground() {
    owner.setEnabled(true);
  }

  @Override
  public void onAppForeground(Activity activity) {
    owner.setEnabled(false);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    onAppForeground(activity);
  }

  /**
   * The marker argument is ignored; this constructor only opens the private one to the package.
   */
  LifecycleListener(EventReporter reporter, BatchItem marker) {
    this(reporter);
  }
}
