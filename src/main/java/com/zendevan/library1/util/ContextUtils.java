package com.zendevan.library1.util;

import android.app.Activity;
import android.content.Context;

public class ContextUtils {
    /**
     * False for no context, or for an activity that is finishing or destroyed.
     */
    public static boolean checkContext(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed needs API 17; a context that is not an activity always counts as usable.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
