package com.lib.base.thread;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * application task executor，包括普通线程池和定时器，以及自己实现的主线程线程池
 */
public class TaskExecutor {

    /**
     * cached thread pool，which will reuse thread once it is available
     */
    public static final ExecutorService cachedPool = Executors.newCachedThreadPool();

    /**
     * timer for post task from application，use for delay a period time and then post task to cached pool
     */
    public static final Timer timer = new Timer();

    /**
     * main thread executor
     */
    public static final Executor mainExecutor = new MainThreadExecutor();

    /**
     * main thread executor，dedicated to UI operation
     */
    private static class MainThreadExecutor implements Executor {

        private Handler handler = new Handler(Looper.getMainLooper());

        /**
         * post a task to main thread executor with delay
         *
         * @param command task command
         * @param time    delayed time，if time less than 0，will post to main thread immediately
         */
        public void postDelayed(@NonNull Runnable command, long time) {
            // Negative delays are clamped to zero so the task is queued on the main looper at once
            // instead of being scheduled in the past.
            time = time < 0 ? 0 : time;
            if (handler != null) {
                handler.postDelayed(command, time);
            }
        }

        /**
         * post to main thread executor immediately
         *
         * @param command task command
         */
        @Override
        public void execute(@NonNull Runnable command) {
            // Already on the main thread: run inline so the caller sees the effect before this
            // returns, and avoid an extra trip through the message queue.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                command.run();
            } else {
                // From any other thread the command is queued on the main looper and runs later,
                // not before this returns.
                handler.post(command);
            }
        }
    }

    /**
     * execute task on cached thread pool
     *
     * @param runnable task command
     */
    public static void executeOnPool(Runnable runnable) {
        cachedPool.execute(runnable);
    }

    /**
     * schedule task on cached thread pool after some delay time
     *
     * @param task      task command
     * @param delayTime delay time
     */
    public static void scheduleOnPool(final Runnable task, long delayTime) {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only hands the task over, so a slow task cannot hold up other
                // timed tasks sharing this one Timer thread.
                cachedPool.execute(task);
            }
        };
        // All delayed pool tasks share this single Timer; a task that throws inside the TimerTask
        // kills the Timer thread, and later schedule calls then fail.
        timer.schedule(timerTask, delayTime);
    }

    /**
     * execute task on main thread
     *
     * @param runnable task command
     */
    public static void executeOnMain(Runnable runnable) {
        mainExecutor.execute(runnable);
    }

    /**
     * post task on main thread with delay time
     *
     * @param runnable    task command
     * @param delayMillis delay time
     */
    public static void postOnMainDelayed(Runnable runnable, long delayMillis) {
        // mainExecutor is always a MainThreadExecutor here, so this check always passes; it guards
        // the cast if the field is ever given another Executor.
        if (mainExecutor instanceof MainThreadExecutor) {
            ((MainThreadExecutor) mainExecutor).postDelayed(runnable, delayMillis);
        }
    }
}
