/*
 * Submits tasks to an executor, wrapping each in a BackgroundRunnableTask that also receives this
 * object.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

final class BackgroundExecutor {
    static final String logTag = BackgroundExecutor.class.getSimpleName();
    /**
     * Shared pool created once, by ThreadPoolFactory, when the class is initialized.
     */
    static final ExecutorService service = new ThreadPoolFactory().compute();

    private final ExecutorService executor;

    BackgroundExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    void execute(BaseTask task) {
        executor.execute(new BackgroundRunnableTask(this, task));
    }
}
