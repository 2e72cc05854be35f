/*
 * Dispatches tasks synchronously. Both post and schedule run the task at once on the caller's
 * thread and ignore the descriptor.
 */
package com.apptimize;

public class ImmediateDispatchHandler implements DispatchHandler {

    @Override
    public void post(ActionDescriptor descriptor, final BaseTask task) {
        task.run();
    }

    @Override
    public void schedule(ActionDescriptor descriptor, BaseTask task) {
        task.run();
    }
}
