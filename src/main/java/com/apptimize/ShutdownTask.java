/*
 * Stops the dispatcher, then the controller's store, event reporter and settings reporter in that
 * order. Each is null-checked, so any part that is null is skipped.
 */
package com.apptimize;

/**
 * Shutdown SDK
 */
final class ShutdownTask extends BaseTask {
    
    ShutdownTask() {
    }
    
    @Override
    public void run() {
        if (Apptimize.dispatcher != null) {
            Apptimize.dispatcher.shutdown();
        }
        if (Apptimize.controller != null) {
            if (Apptimize.controller.getStore() != null) {
                Apptimize.controller.getStore().shutdown();
            }

            {
                // Each reporter sits in its own block so both can reuse the name reporter.
                final EventReporter reporter = Apptimize.controller.getEventReporter();
                if (reporter != null) {
                    reporter.close();
                }
            }

            {
                final Reporter reporter = Apptimize.controller.getSettings();
                if (reporter != null) {
                    reporter.stop();
                }
            }
        }
    }
    
}
