/*
 * Keeps one process-wide pair of single-thread executors, which enlargePoolSize widens. Their
 * queues are unbounded, so execute never rejects a task, and idle threads end after 30 seconds.
 */
package com.yd.elvetia.gameboxlib.impl.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SDK的两个线程池: 用户操作触发的请求(ui)和后台任务(bkg), 都在工作线程执行
 */
public class DxOptThreadPool {
    private static final DxOptThreadPool INSTANCE = new DxOptThreadPool();

    private final ThreadPoolExecutor uiPool = newPool();
    private final ThreadPoolExecutor bkgPool = newPool();

    private static ThreadPoolExecutor newPool() {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static DxOptThreadPool getInstance() {
        return INSTANCE;
    }

    public void addUiTask(Runnable task) {
        uiPool.execute(task);
    }

    public void addBkgTask(Runnable task) {
        bkgPool.execute(task);
    }

    /**
     * SDK初始化后扩大线程池
     */
    public void enlargePoolSize() {
        // The maximum goes up before the core size because setCorePoolSize rejects a core above
        // the maximum. With an unbounded queue only core threads ever run, so 4 and 2 set the real
        // parallelism.
        uiPool.setMaximumPoolSize(4);
        uiPool.setCorePoolSize(4);
        bkgPool.setMaximumPoolSize(2);
        bkgPool.setCorePoolSize(2);
    }
}
