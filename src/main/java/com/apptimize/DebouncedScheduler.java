/*
 * Schedules one task on the main looper so that repeated requests collapse into a single pending
 * run. scheduleLater only ever moves a pending run later, and scheduleEarlier only ever moves it
 * earlier. runNow cancels any pending post and runs the task at once.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

final class DebouncedScheduler extends TimestampHolder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ApptimizeClock clock;
    private final TimestampedRunnable runnable;
    private long dueTime;

    DebouncedScheduler(ApptimizeClock clock, BaseTask task) {
        this.clock = clock;
        this.runnable = new TimestampedRunnable(this, clock, task);
    }

    synchronized void scheduleLater(long delay) {
        long due = clock.currentTime() + delay;
        // For example, with a run pending at 1000 and now plus delay equal to 800, nothing changes
        // here; a value of 1200 reposts the run for 1200.
        if (!isPending() || dueTime < due) {
            post(due, delay);
        }
    }

    synchronized void scheduleEarlier(long delay) {
        long due = clock.currentTime() + delay;
        if (!isPending() || dueTime > due) {
            post(due, delay);
        }
    }

    void runNow() {
        synchronized (this) {
            handler.removeCallbacks(runnable);
            dueTime = 0;
        }
        // The task runs outside the lock, so a slow task does not block other scheduling calls.
        runnable.run();
    }

    private boolean isPending() {
        // A run counts as pending while its due time is later than the inherited lastRunTime.
        return dueTime > lastRunTime;
    }

    private void post(long due, long delay) {
        // Removing the old post first keeps at most one copy of the runnable queued in the
        // handler.
        handler.removeCallbacks(runnable);
        dueTime = due;
        handler.postDelayed(runnable, delay);
    }
}
