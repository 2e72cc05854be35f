/*
 * Runs tasks on one daemon worker thread that is created lazily and replaced if it was shut down,
 * draining a shared deque. schedule appends a task and scheduleUrgent puts it at the front.
 * execute appends a task and blocks until it has run, or runs it inline when already on the
 * worker. start submits a ThreadStartupTask with a latch and waits on that latch before returning.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;

final class TaskScheduler {
    private static final String TAG = TaskScheduler.class.getSimpleName();
    private static final TaskScheduler instance = new TaskScheduler();

    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private ExecutorService worker;
    /**
     * -1 matches no real thread id, so execute never runs inline before this field is set.
     */
    volatile long threadId = -1;
    volatile boolean running;

    static void schedule(BaseTask task) {
        // Makes sure a worker exists before queueing the task.
        instance.start().tasks.addLast(task);
    }

    static void enqueue(BaseTask task) {
        schedule(task);
    }

    static void scheduleUrgent(BaseTask task) {
        instance.start().tasks.addFirst(task);
    }

    static void execute(BaseTask task) {
        // The inline run avoids a deadlock: a task on the worker that waited for a queued future
        // would block the only thread able to run it.
        if (Thread.currentThread().getId() == instance.threadId) {
            TaskRunner.execute(TAG, task);
            return;
        }
        // Wrapping the task in a FutureTask lets the caller wait; its exceptions come back as
        // ExecutionException and are logged below.
        FutureTask<Void> future = new FutureTask<>(task, null);
        instance.start().tasks.addLast(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            // An interrupt ends the wait but not the task, which may still run later; the
            // interrupt flag is restored.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Logger.error(TAG, task.getDescription(), e.getCause());
        }
    }

    static boolean isActive() {
        return instance.running;
    }

    static ExecutorService getWorker() {
        return instance.start().worker;
    }

    private synchronized TaskScheduler start() {
        if (worker == null || worker.isShutdown()) {
            CountDownLatch started = new CountDownLatch(1);
            worker = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, TAG);
                // A daemon thread, so the worker does not keep the JVM alive on its own.
                thread.setDaemon(true);
                return thread;
            });
            worker.execute(new ThreadStartupTask(this, started));
            try {
                started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    void processTasks() {
        ExecutorService own = worker;
        // Loops until running turns false or this executor is shut down; take blocks while the
        // deque is empty.
        while (running && !own.isShutdown()) {
            try {
                run(tasks.take());
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            // Clears running only if no newer worker has replaced this one, so a stale loop cannot
            // switch off its successor.
            if (worker == own) {
                running = false;
            }
        }
    }

    void runPending() {
        Runnable task;
        // Drains on the calling thread without blocking and stops at the first empty poll.
        while ((task = tasks.poll()) != null) {
            run(task);
        }
    }

    private void run(Runnable task) {
        // BaseTasks go through TaskRunner so their failures are logged and the loop continues;
        // other Runnables, such as the futures from execute, run directly.
        if (task instanceof BaseTask) {
            TaskRunner.execute(TAG, (BaseTask) task);
        } else {
            task.run();
        }
    }
}
