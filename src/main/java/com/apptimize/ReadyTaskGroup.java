/*
 * Task that, when run, schedules a MarkReadyTask built around itself.
 */
package com.apptimize;

final class ReadyTaskGroup extends BaseTask {

    @Override
    public void run() {
        TaskScheduler.schedule(new MarkReadyTask(this));
    }
}
