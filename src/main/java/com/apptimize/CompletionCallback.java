package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the delivery once every download has finished; a failed download counts only in RUN_ON_FAILURE mode.
 */
final class CompletionCallback implements Request {
    private final AtomicInteger counter;
    private final BaseTask delivery;
    private final DispatchMode mode;

    CompletionCallback(EventDispatchHandler owner, AtomicInteger counter, BaseTask delivery, DispatchMode mode) {
        this.counter = counter;
        this.delivery = delivery;
        this.mode = mode;
    }

    @Override
    public void onComplete(boolean success) {
        if ((success || mode == DispatchMode.RUN_ON_FAILURE) && counter.decrementAndGet() == 0) {
            delivery.run();
        }
    }
}
