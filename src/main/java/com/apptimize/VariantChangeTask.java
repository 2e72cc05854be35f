package com.apptimize;

final class VariantChangeTask extends BaseTask {
    final VariantTask owner;

    VariantChangeTask(VariantTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.controller == null) {
            return;
        }
        if (owner.variantId == null) {
            Apptimize.controller.getStore().clearEnrollments();
        } else {
            Apptimize.controller.getStore().unenrollTest(owner.variantId);
        }
    }
}
