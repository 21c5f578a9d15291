/*
 * One shared instance that passes each added task straight to TaskExecutor.executeOnPool.
 */
package com.jaltetor.commonlib.utils;

import com.lib.base.thread.TaskExecutor;

public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void addTask(Runnable task) {
        TaskExecutor.executeOnPool(task);
    }
}
