/*
 * Lazily creates two shared executors on first use: a single-thread executor that runs submitted
 * tasks one at a time in submission order, and a small scheduled pool for delayed tasks. Both are
 * built under double-checked locking on the class with volatile fields, and both take threads from
 * one factory, so thread numbers run in one sequence across them. Errors thrown while creating an
 * executor or handing it a task are caught, so callers get null or nothing back instead of an
 * exception.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundExecutor {

    public static volatile ExecutorService singleExecutor;
    public static volatile ScheduledThreadPoolExecutor scheduler;

    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 0 and is incremented before use, so the first thread gets
            // suffix 1.
            String name = "Azx-" + counter.incrementAndGet();
            return new Thread(r, name);
        }
    };

    public static Future<?> submitTask(Runnable task) {
        try {
            if (singleExecutor == null) {
                synchronized (BackgroundExecutor.class) {
                    // Checked again inside the lock so two racing callers cannot each create an
                    // executor.
                    if (singleExecutor == null) {
                        singleExecutor = Executors.newSingleThreadExecutor(threadFactory);
                    }
                }
            }
            // The wrapper catches whatever the task throws, so the returned Future completes
            // normally even when the task fails.
            return singleExecutor.submit(new RunnableWrapper(task));
        } catch (Throwable e) {
            e.getMessage();
            // Callers must allow for a null Future here.
            return null;
        }
    }

    public static ScheduledThreadPoolExecutor getScheduler() {
        if (scheduler == null) {
            synchronized (BackgroundExecutor.class) {
                if (scheduler == null) {

                    int processors = Runtime.getRuntime().availableProcessors();
                    int minThreads = 2;
                    int maxThreads = 4;
                    // Clamps the processor count into 2 to 4: 8 processors give min(8, 4) = 4, and
                    // 1 processor gives max(2, 1) = 2.
                    int finalThreads = Math.max(minThreads, Math.min(processors, maxThreads));

                    scheduler = new ScheduledThreadPoolExecutor(finalThreads, threadFactory);

                    scheduler.setKeepAliveTime(3L, TimeUnit.SECONDS);
                    // Core threads also stop after 3 idle seconds, so an idle pool can shrink to
                    // no threads.
                    scheduler.allowCoreThreadTimeOut(true);
                }
            }
        }
        return scheduler;
    }

    public static void scheduleDelayed(Runnable task, long delay, TimeUnit unit) {
        try {
            // The returned future is dropped, so a task scheduled here cannot be cancelled through
            // this method.
            getScheduler().schedule(task, delay, unit);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    // Runs the wrapped task and swallows anything it throws
    public static class RunnableWrapper implements Runnable {
        public final Runnable task;

        public RunnableWrapper(Runnable task) {
            this.task = task;
        }

        @Override public final void run() {
            try {
                if (task != null) {
                    task.run();
                }
            } catch (Throwable e) {
                e.getMessage();
            }
        }
    }
}
