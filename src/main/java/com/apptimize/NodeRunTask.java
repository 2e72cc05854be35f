package com.apptimize;

/**
 * Task that calls refresh on the given ViewTarget when run, so the refresh can be handed to an
 * executor.
 */
class NodeRunTask
extends BaseTask {
    final TargetGroup owner;
    final ViewTarget node;

    NodeRunTask(TargetGroup owner, ViewTarget node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
