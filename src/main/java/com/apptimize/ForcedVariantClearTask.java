/*
 * Clears forced enrollments on the controller's store. All of them are cleared when the owner's
 * variant id is null; otherwise the store unenrolls by that id. Nothing happens when no controller
 * exists.
 */
package com.apptimize;

final class ForcedVariantClearTask extends BaseTask {
    final ClearForcedVariantTask owner;

    ForcedVariantClearTask(ClearForcedVariantTask owner) {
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
