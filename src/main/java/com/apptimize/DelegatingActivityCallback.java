/*
 * Activity callback that passes each ready activity to processActivity on the owner held by its
 * ActivityGate.
 */
package com.apptimize;

import android.app.Activity;

class DelegatingActivityCallback extends ActivityCallback {
  final ActivityGate gate;

  DelegatingActivityCallback(ActivityGate gate) {
    this.gate = gate;
  }

  @Override
  public void onActivityReady(Activity activity) {
    gate.owner.processActivity(activity);
  }
}
