/*
 * Checks the owner's reporter thread, waits up to one second for the latch, and then clears the
 * owner's pending latch only if it still refers to this same latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends BaseTask {
    final StateHandler owner;
    final CountDownLatch latch;

    LatchTimeoutTask(StateHandler owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            StateHandler.checkReporterThread(owner);
            latch.await(1L, TimeUnit.SECONDS);
            StateHandler.pendingLatchOf(owner).compareAndSet(latch, null);
        } catch (InterruptedException e) {
            // Restores the interrupt status so the executing thread still sees it; the pending
            // latch is not cleared on this path.
            Thread.currentThread().interrupt();
        }
    }
}
