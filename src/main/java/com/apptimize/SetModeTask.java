package com.apptimize;

/**
 * Set the mode; applied by a {@link ModeSwitchTask}.
 */
final class SetModeTask extends BaseTask {

    final boolean mode;

    SetModeTask(boolean mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        TaskScheduler.scheduleUrgent(new ModeSwitchTask(this));
    }
}
