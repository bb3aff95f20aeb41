/*
 * Process-wide executors: IO work goes to a cached thread pool, and UI work is posted to the main
 * thread.
 */
package com.volcengine.androidcloud.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared threads: a pool for blocking IO work and the main looper.
 */
public class CommonExecutors {
    private static final CommonExecutors INSTANCE = new CommonExecutors();

    /**
     * Cached pool: idle threads are reused and new ones are made on demand, with no upper bound.
     */
    private final ExecutorService io = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static CommonExecutors getInstance() {
        return INSTANCE;
    }

    public void executeIO(Runnable runnable) {
        io.execute(runnable);
    }

    public void executeMain(Runnable runnable) {
        main.post(runnable);
    }
}
