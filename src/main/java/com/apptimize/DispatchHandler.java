/*
 * Two ways to hand a task, together with its descriptor, to a dispatcher: post or schedule.
 */
package com.apptimize;

interface DispatchHandler {
    void post(ActionDescriptor descriptor, BaseTask task);

    void schedule(ActionDescriptor descriptor, BaseTask task);
}
