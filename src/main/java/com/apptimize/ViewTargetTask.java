/*
 * A task that, when run, has its target rebuild its children; the handler is only stored.
 */
package com.apptimize;

class ViewTargetTask extends BaseTask {
    final ViewInvocationHandler handler;
    final ViewTarget target;

    ViewTargetTask(ViewInvocationHandler handler, ViewTarget target) {
        this.handler = handler;
        this.target = target;
    }

    @Override
    public void run() {
        target.rebuildChildren();
    }
}
