package com.apptimize;

/**
 * Change the variant that a user is bucketed into.
 */
final class ClearForcedVariantTask extends BaseTask {

    final Long variantId;

    ClearForcedVariantTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        TaskScheduler.schedule(new ForcedVariantClearTask(this));
    }
}
