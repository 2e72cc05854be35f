/*
 * Fills the given reference with the controller's value for the owner's attribute name.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class AttributeLookupTask extends BaseTask {
    final AttributeLookup owner;
    final AtomicReference ref;

    AttributeLookupTask(AttributeLookup owner, AtomicReference ref) {
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public void run() {
        // Without a controller the reference is left as it was, so a fresh reference stays null.
        if (Apptimize.controller != null) {
            ref.set(Apptimize.controller.getUserAttribute(owner.attributeName));
        }
    }
}
