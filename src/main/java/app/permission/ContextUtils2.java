/*
 * Null and lifecycle checks that tell whether an Activity or a Context can still be used.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

public class ContextUtils2 {

    /**
     * Returns true only for a non-null activity that is neither destroyed nor finishing.
     */
    public static boolean isActivityActive(Activity activity) {
        if (activity == null) {
            return false;
        }

        // 过滤已经销毁的 Activity
        if ((!activity.isDestroyed()) && !activity.isFinishing()) {
            return true;
        }

        return false;
    }

    @Deprecated
    public static boolean isContextInvalid(Context context) {

        if (context == null) {
            return true;
        }

        // 过滤已经销毁的 Activity
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            return activity.isDestroyed() || activity.isFinishing();

        }
        return false;
    }

    /**
     * Checks only for null and says nothing about lifecycle state.
     */
    public static boolean isContextPresent(Context context) {
        return context != null;
    }
}
