/*
 * Schedules a new ConfigRefreshTask, built with this task, through TaskScheduler.
 */
package com.apptimize;

final class ScheduleTask extends BaseTask {

  @Override
  public void run() {
    TaskScheduler.schedule(new ConfigRefreshTask(this));
  }
}
