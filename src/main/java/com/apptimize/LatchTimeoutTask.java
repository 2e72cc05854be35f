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
            StateHandler._access$100(owner);
            latch.await(1L, TimeUnit.SECONDS);
            StateHandler._access$200(owner).compareAndSet(latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
