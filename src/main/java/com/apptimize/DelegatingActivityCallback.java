package com.apptimize;

import android.app.Activity;

class DelegatingActivityCallback extends ActivityCallback {
  final ActivityGate holder;

  DelegatingActivityCallback(ActivityGate gate) {
    holder = gate;
  }

  @Override
  public void onActivityReady(Activity current) {
    holder.owner.processActivity(current);
  }
}
