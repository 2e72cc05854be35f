/*
 * Task that shuts down synchronously and then, only if the owner's setupAgain flag is set, starts
 * again with the stored setup task.
 */
package com.apptimize;

final class RestartWorkerTask extends BaseTask {
    final RestartTask owner;

    RestartWorkerTask(RestartTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new ShutdownTask().run();
        if (owner.setupAgain) {
            Apptimize.start(Apptimize.setupTask);
        }
    }
}
