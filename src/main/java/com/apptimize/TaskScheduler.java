package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;

final class TaskScheduler {
    private static final String TAG = TaskScheduler.class.getSimpleName();
    private static final TaskScheduler instance = new TaskScheduler();

    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private Thread thread;
    volatile long threadId = -1;
    volatile boolean running;

    static void schedule(BaseTask task) {
        instance.start().tasks.addLast(task);
    }

    static void enqueue(BaseTask task) {
        schedule(task);
    }

    static void scheduleUrgent(BaseTask task) {
        instance.start().tasks.addFirst(task);
    }

    static void execute(BaseTask task) {
        if (Thread.currentThread().getId() == instance.threadId) {
            TaskRunner.execute(TAG, task);
            return;
        }
        FutureTask<Void> future = new FutureTask<>(task, null);
        instance.start().tasks.addLast(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.error(TAG, task.getDescription(), e.getCause());
        }
    }

    static boolean isActive() {
        return instance.running;
    }

    private synchronized TaskScheduler start() {
        if (thread == null) {
            CountDownLatch started = new CountDownLatch(1);
            thread = new Thread(new ThreadStartupTask(this, started), TAG);
            thread.setDaemon(true);
            thread.start();
            try {
                started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    void processTasks() {
        while (running) {
            try {
                run(tasks.take());
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    void runPending() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            run(task);
        }
    }

    private void run(Runnable task) {
        if (task instanceof BaseTask) {
            TaskRunner.execute(TAG, (BaseTask) task);
        } else {
            task.run();
        }
    }
}
