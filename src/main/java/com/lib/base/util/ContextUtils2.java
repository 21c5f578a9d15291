package com.lib.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils2 {

    /**
     * False for null and for an activity (or a wrapper of one) that is finishing or destroyed.
     */
    public static boolean isContextAlive(Context context) {
        // Unwraps wrappers until reaching an Activity. It stops at a base that is null or the
        // wrapper itself, so it can't loop forever.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == null || base == context) break;
            context = base;
        }
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
