package com.apptimize;

/**
 * Change the variant that a user is bucketed into.
 */
final class VariantTask extends BaseTask {

    final Long variantId;

    VariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new VariantChangeTask(this));
    }
}
