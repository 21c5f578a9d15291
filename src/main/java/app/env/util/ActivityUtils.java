package app.env.util;

import android.app.Activity;

public class ActivityUtils {
    /**
     * 判断Activity是否是不可用状态
     *
     * @param ac Activity
     * @return 结果值
     */
    public static boolean isActivityUnusable(Activity ac) {
        // Null counts as unusable; isDestroyed needs API 17 or later.
        if (ac == null || ac.isFinishing() || ac.isDestroyed()) {
            return true;
        }
        return false;
    }

    /** The app's name for isActivityUnusable, used by its permission and storage helpers. */
    public static boolean isFragmentActivityDestroyed(Activity ac) {
        return isActivityUnusable(ac);
    }

    public static boolean isActivityDestroyed(Activity ac) {
        return isActivityUnusable(ac);
    }
}
