/*
 * Builds a thread pool whose core and maximum sizes are both one more than the available
 * processors, backed by an unbounded queue.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolFactory extends Labeled<ThreadPoolExecutor> {

    @Override
    public ThreadPoolExecutor compute() {
        int poolSize = 1 + Runtime.getRuntime().availableProcessors();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // Core threads may time out, so all threads exit after 60 idle seconds. For example, 4
        // processors gives 5 threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

}
