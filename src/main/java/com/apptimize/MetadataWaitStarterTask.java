package com.apptimize;

/**
 * Records the start time and schedules waiting for the metadata update.
 */
final class MetadataWaitStarterTask extends BaseTask {
    final ApptimizeOptions options;
    final FailureReason reason;

    MetadataWaitStarterTask(ApptimizeOptions options, FailureReason reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run() {
        long start = Apptimize.state.getClock().now();
        TaskScheduler.schedule(new WaitForMetadataTask(this, start));
    }
}
