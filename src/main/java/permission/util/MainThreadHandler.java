/*
 * Posts, delays and cancels Runnables on the main thread through one shared Handler bound to the
 * main Looper; each method ignores a null Runnable.
 */
package permission.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Removal matches by instance, so pass the same Runnable object that was posted.
     */
    public static void removeCallback(Runnable runnable) {
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    public static void post(Runnable runnable) {
        if (runnable != null) {
            mainHandler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long time) {
        if (runnable != null) {
            mainHandler.postDelayed(runnable, time);
        }
    }

}
