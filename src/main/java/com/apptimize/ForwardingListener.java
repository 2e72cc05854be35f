/*
 * Event callback that forwards enrollment timestamps, and named events with their metadata and
 * properties, to an EventReporter unchanged.
 */
package com.apptimize;

import java.util.Map;

class ForwardingListener implements EventCallback {
  final EventReporter owner;

  private ForwardingListener(EventReporter eventReporter) {
    owner = eventReporter;
  }

  @Override
  public void onEnrollmentUsed(long when) {
    owner.sendTimestamp(when);
  }

  @Override
  public void onEvent(String name, ApptimizeKeyed meta, Map<String, Object> properties) {
    owner.sendEventWithProperties(name, meta, properties);
  }

  /**
   * The marker argument is ignored; this constructor only gives code outside the class a way to
   * reach the private one.
   */
  ForwardingListener(EventReporter reporter, BatchItem marker) {
    this(reporter);
  }
}
