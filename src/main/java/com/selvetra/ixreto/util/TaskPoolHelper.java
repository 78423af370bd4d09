/*
 * Runs named Runnable tasks on one shared cached thread pool.
 */
package com.selvetra.ixreto.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 后台任务池：任务在池中的线程上执行，不占调用线程
 */
public class TaskPoolHelper {
    /**
     * A cached pool starts a new thread whenever none is idle and reuses idle ones, so the number
     * of tasks running at once is not bounded.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * 带名字的任务(名字用来区分任务，例如实时预览的 "real")
     */
    public static abstract class RunnableTask implements Runnable {
        public String mName;

        public RunnableTask(String name) {
            mName = name;
        }
    }

    public static void addTask(RunnableTask task) {
        pool.execute(task);
    }
}
