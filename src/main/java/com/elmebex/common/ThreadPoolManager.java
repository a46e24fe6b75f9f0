package com.elmebex.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for the long-running stream readers.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public synchronized void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Drops queued tasks, interrupts running ones and starts a fresh pool.
     */
    public synchronized void removeAll() {
        executor.shutdownNow();
        executor = Executors.newCachedThreadPool();
    }
}
