/*
 * A task that, when run, posts a StartListenersTask built from itself to the main thread.
 */
package com.apptimize;

final class ListenerStarter extends BaseTask {
    final ApptimizeConfig manager;

    ListenerStarter(ApptimizeConfig manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AppUtils.runOnMainThread(new StartListenersTask(this));
    }
}
