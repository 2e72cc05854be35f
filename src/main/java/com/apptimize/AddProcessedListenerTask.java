/*
 * Adds the owner's listener to the running controller if one exists, and always to the static
 * Apptimize.listeners list.
 */
package com.apptimize;

final class AddProcessedListenerTask extends BaseTask {
    final ProcessedListenerTask owner;

    AddProcessedListenerTask(ProcessedListenerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.controller != null) {
            Apptimize.controller.addExperimentsProcessedListener(owner.listener);
        }
        // CopyOnWriteArrayList allows duplicates, so running this twice for one listener stores it
        // twice.
        Apptimize.listeners.add(owner.listener);
    }
}
