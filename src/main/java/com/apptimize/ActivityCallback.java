package com.apptimize;

/**
 * Base class for callbacks that run against an activity.
 */
public abstract class ActivityCallback implements LifecycleHook {
  String name = TraceLogger.callerLocation(this);

  /**
   * The identifier captured when this callback was created.
   *
   * @return The callback name.
   */
  public String getName() {
    return name;
  }
}
