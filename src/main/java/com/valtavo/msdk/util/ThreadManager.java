/*
 * Lazily creates two independent single-thread executors and returns the same one until it has
 * been shut down. Tasks submitted to one pool therefore run one after another on a single
 * background thread. Both getters synchronize on the singleton, so concurrent first calls cannot
 * create two executors for one pool.
 */
package com.valtavo.msdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程池管理：跑马灯轮询用 getSinglePoolThread，实名计时用 getIdentityPoolThread
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private ExecutorService mSinglePool;
    private ExecutorService mIdentityPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * 旧线程池 shutdown 后返回新的
     */
    public synchronized ExecutorService getSinglePoolThread() {
        // Once a caller shuts the pool down, the next call creates a fresh executor; tasks still
        // queued in the old one stay there.
        if (mSinglePool == null || mSinglePool.isShutdown()) {
            mSinglePool = Executors.newSingleThreadExecutor();
        }
        return mSinglePool;
    }

    public synchronized ExecutorService getIdentityPoolThread() {
        if (mIdentityPool == null || mIdentityPool.isShutdown()) {
            mIdentityPool = Executors.newSingleThreadExecutor();
        }
        return mIdentityPool;
    }
}
