/*
 * Takes the task list for one generation out of the loader's callbacks and runs each task in list
 * order. Because the list is removed first, a second run for the same generation finds nothing.
 */
package com.apptimize;

import java.util.List;

/**
 * Runs the tasks waiting for a generation of image loads.
 */
class IdleNotifier extends BaseTask {
    final BitmapLoader loader;
    final int generation;

    IdleNotifier(BitmapLoader loader, int generation) {
        this.loader = loader;
        this.generation = generation;
    }

    @Override
    public void run() {
        List<BaseTask> tasks = loader.callbacks.remove(generation);
        // Either no tasks were registered for this generation or they have already run.
        if (tasks == null) {
            return;
        }
        for (BaseTask task : tasks) {
            task.run();
        }
    }
}
