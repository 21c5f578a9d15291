/*
 * Starts activities from any context: the Params and Bundle overloads all lead into buildAndStart,
 * which builds an explicit intent, and then into startActivitySafely, which adds the new-task flag
 * when needed and logs instead of throwing on failure. Only the first element of each varargs
 * array is used; later ones are ignored.
 */
package navigation;

import app.env.util.EnvLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Navigator {

    /**
     * Returns null for a missing or empty array or a null first element, which buildAndStart
     * treats as no extras.
     */
    public static Bundle extractBundle(Params... params) {
        return params != null && params.length > 0 && params[0] != null ? params[0].getBundle() : null;
    }

    public static void startActivityWithParams(Context context, Class<? extends Activity> clazz, boolean clearTop, Params... params) {
        startActivityWithBundles(context, clazz, clearTop, extractBundle(params));
    }

    public static void startActivityWithBundles(Context context, Class<? extends Activity> clazz, boolean clearTop, Bundle... bundles) {
        buildAndStart(context, clazz, clearTop, bundles);
    }

    public static void buildAndStart(Context context, Class<? extends Activity> clazz, boolean clearTop, Bundle... bundles) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        // 要传递的数据是通过 Bundle 传入
        if (bundles != null && bundles.length > 0 && bundles[0] != null) {
            intent.putExtras(bundles[0]);
        }
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the target
        // in the task rather than stacking another copy on top.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivitySafely(context, intent);
    }

    /**
     * 安全启动可能出现跳转异常的Activity
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            // 非Activity的Context启动Activity需要添加FLAG_ACTIVITY_NEW_TASK
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            EnvLog.error("跳转Activity异常：", Log.getStackTraceString(e), String.valueOf(intent));
        }
    }
}
