/*
 * Starts one named HandlerThread on the first request and hands out its Looper for background
 * handlers; nothing here quits the thread.
 */
package com.pelvivia.internal;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's one background thread.
 */
public class WorkerHandler {

    private static HandlerThread thread;

    public static synchronized Looper getWorkerLooper() {
        if (thread == null) {
            thread = new HandlerThread("wlb-worker");
            thread.start();
        }
        return thread.getLooper();
    }
}
