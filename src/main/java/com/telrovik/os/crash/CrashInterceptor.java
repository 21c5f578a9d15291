/*
 * Keeps the app alive after main-thread exceptions by re-entering Looper.loop from inside a posted
 * message. Each throwable that escapes is first offered to an optional handler and then judged by
 * isFatalCrash. Handled or non-fatal throwables resume the loop, and fatal ones schedule a process
 * exit 100 ms later.
 */
package com.telrovik.os.crash;

import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;

import androidx.annotation.NonNull;

import com.lib.base.thread.TaskExecutor;

/**
 * 通过主线程捕捉部分导致程序奔溃的异常，避免程序崩溃
 *
 */
public class CrashInterceptor {

    private static UnCaughtExceptionHandler exceptionHandler;

    /**
     * Null is not fatal. Inflate failures, out-of-memory errors, messages starting with "Unable to
     * start activity" and the wrong-thread view message all count as fatal.
     */
    public static boolean isFatalCrash(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        if (throwable instanceof InflateException) {
            return true;
        }

        if (throwable instanceof OutOfMemoryError) {
            return true;
        }

        if (throwable.getMessage() != null && throwable.getMessage().startsWith("Unable to start activity")) {
            return true;
        }

        if (throwable.getMessage() != null && throwable.getMessage().contains("Only the original thread that created a view hierarchy can touch its views")) {
            return true;
        }

        return false;
    }

    public static void guardMainLooper() {

        Handler mainHanler = new Handler(Looper.getMainLooper());
        // Posted so that the nested loop starts from within the main looper's own dispatch.
        mainHanler.post(() -> {
            loopMainLooper();
        });
    }

    private static void loopMainLooper() {
        // Looper.loop normally never returns, and this loop re-enters it after each caught
        // throwable.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                e.printStackTrace();

                // A handler returning true overrides the fatal check. An OutOfMemoryError with
                // such a handler continues, while with no handler it schedules an exit.
                if ((exceptionHandler != null && exceptionHandler.onHandleException(e))
                        || !isFatalCrash(e)) {
                    continue;
                } else {
                    // 无法恢复的异常，延迟退出进程
                    TaskExecutor.postOnMainDelayed(() -> {
                        exitProcess();
                    }, 100L);
                }
            }
        }
    }

    private static void exitProcess() {
        System.exit(0);
    }

    /**
     * Static and single: a new handler replaces the old one, and null leaves only the isFatalCrash
     * check.
     */
    public static void setExceptionHandler(UnCaughtExceptionHandler exceptionHandler) {
        CrashInterceptor.exceptionHandler = exceptionHandler;
    }

    public interface UnCaughtExceptionHandler {

        boolean onHandleException(@NonNull Throwable e);
    }

}
