/*
 * Supplies one process-wide ThreadPoolExecutor for request tasks, sized from the CPU count, with a
 * bounded queue and numbered worker threads.
 */
package com.syvitia.sdk.service.request;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通信框架的
 * 公共任务执行器
 *
 **/
public class IGGExcutor {

    private static final int MIN_POOL_SIZE = 1;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and at most 9 threads in total.
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads beyond the core count start only once these 128 slots are full. When the queue is
     * full and the maximum number of threads are busy, the executor's default policy rejects new
     * tasks with RejectedExecutionException. Extra idle threads are reclaimed after 1 second.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // The counter starts at 1 and is atomic, so threads created concurrently still get unique
        // names.
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    private final static Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
            POOL_WORK_QUEUE, THREAD_FACTORY);

    /**
     * Every caller receives the same static executor, so all tasks compete for one pool.
     */
    public static Executor instanceExecutor(){
        return THREAD_POOL_EXECUTOR;
    }
}
