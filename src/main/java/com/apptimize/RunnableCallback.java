/*
 * Runs a BaseTask once an activity is ready. When a TraceLogger is active, the run is placed
 * between a traceEnter call and a popEvent call.
 */
package com.apptimize;

import android.app.Activity;

class RunnableCallback extends ActivityCallback {
  final BaseTask runnable;
  final UiScheduler owner;

  RunnableCallback(UiScheduler source,
                   BaseTask task) {
    owner = source;
    runnable = task;
  }

  @Override
  public void onActivityReady(Activity current) {
    try {
      if (TraceLogger.activeInstance != null) {
        TraceLogger.activeInstance.traceEnter(runnable);
      }
      runnable.run();
    } finally {
      if (TraceLogger.activeInstance != null) {
        TraceLogger.activeInstance.popEvent();
      }
    }
  }
}
