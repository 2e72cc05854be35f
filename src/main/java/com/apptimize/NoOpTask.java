package com.apptimize;

/**
 * Task whose run does nothing, for places that need a BaseTask but no work.
 */
final class NoOpTask
extends BaseTask {
    NoOpTask() {
    }

    @Override
    public void run() {
    }
}
