/*
 * Activity callback that sends each ready activity straight to dispatchActivity on the
 * LifecycleDispatcher it was built with.
 */
package com.apptimize;

import android.app.Activity;

class ActivityForwardCallback extends ActivityCallback {
  final LifecycleDispatcher owner;

  ActivityForwardCallback(LifecycleDispatcher dispatcher) {
    owner = dispatcher;
  }

  @Override
  public void onActivityReady(Activity current) {
    owner.dispatchActivity(current);
  }
}
