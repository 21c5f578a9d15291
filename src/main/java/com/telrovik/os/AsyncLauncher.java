/*
 * Runs environment setup on a pool thread and lets other threads block until it is done. A flag
 * plus the class monitor form the handshake. startAsyncLaunch sets the flag before posting the
 * task, so a syncPoint made right afterwards waits even if the task has not started yet. After
 * setup the task tries, by reflection, to disable the runtime's finalizer watchdog.
 */
package com.telrovik.os;

import com.lib.base.thread.TaskExecutor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AsyncLauncher {

    private static final Object LOCK = new Object();
    private static final String TAG = "Magician.MALike";
    // Guarded by the class lock; true from startAsyncLaunch until initEnv has finished.
    private static boolean sEnvPending;

    /**
     * Acquires the class lock and waits until startAsyncLaunch's initEnv block has finished.
     */
    public static synchronized void syncPoint() {
        // The loop guards against spurious wakeups, and it returns at once if startAsyncLaunch has
        // not set the flag.
        while (sEnvPending) {
            try {
                AsyncLauncher.class.wait();
            } catch (InterruptedException e) {
                // On interrupt this restores the flag and returns, so the caller may go on before
                // setup finishes.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    static void stopWatchdog() {
        stopFinalizerWatchdog();
    }

    /**
     * 开始初始任务
     */
    public static void startAsyncLaunch() {
        synchronized (AsyncLauncher.class) {
            sEnvPending = true;
        }
        TaskExecutor.executeOnPool(new Runnable() {
            @Override
            public void run() {
                // Setup runs while holding the class monitor, so syncPoint callers block either on
                // entry or in wait until it ends.
                synchronized (AsyncLauncher.class) {
                    try {
                        Thread.currentThread().setName("app-async-launcher");
                        AppInitializer.initJalvaVex();
                    } finally {
                        // Runs in finally, so waiters are released even when setup throws.
                        sEnvPending = false;
                        AsyncLauncher.class.notifyAll();
                    }
                }
                // Runs outside the lock, so waiters resume before the reflection work.
                stopWatchdog();
            }
        });
    }

    /**
     * Reads the watchdog's static INSTANCE and sets its superclass's thread field to null. If that
     * fails, it invokes the superclass's stop method. Every failure is printed and swallowed, so
     * on runtimes without these members nothing changes.
     */
    private static void stopFinalizerDaemon() {
        try {
            Class daemonsClz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field field = daemonsClz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            Object instance = field.get(null);

            try {
                Class threadClz = daemonsClz.getSuperclass();
                if (threadClz == null) {
                    return;
                }

                Field threadField = threadClz.getDeclaredField("thread");
                threadField.setAccessible(true);
                threadField.set(instance, null);
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    Class threadClz = daemonsClz.getSuperclass();
                    if (threadClz == null) {
                        return;
                    }
                    Method stopMethod = threadClz.getDeclaredMethod("stop");
                    stopMethod.setAccessible(true);
                    stopMethod.invoke(instance);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void stopFinalizerWatchdog() {
        stopFinalizerDaemon();
    }

}
