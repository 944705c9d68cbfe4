/*
 * Runs each task on one static cached thread pool of daemon threads named wegamers-task, so every
 * MainTaskExecutor instance shares the same threads.
 */
package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's worker threads, shared by all its executors. */
public class MainTaskExecutor implements ThreadExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "wegamers-task");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
