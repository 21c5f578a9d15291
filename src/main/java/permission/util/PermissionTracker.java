/*
 * Turns permission checks and requests into named statistics events and sends them through
 * reportEvent. Fixed-name methods cover notification, notification-listener and overlay-window
 * checks and requests. Per-permission methods strip the platform prefix from a runtime permission
 * and append the rest to a stage-specific name, and the list methods apply these to each item.
 * Nothing is sent unless statisticsEnabled is true: the per-permission methods test it first and
 * swallow exceptions, while the fixed-name ones rely on the same test inside reportEvent.
 */
package permission.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.IWlbClient;
import com.pelvivia.WlbStatistic;

import java.util.List;

/**
 * <p>Description  : 权限统计.</p>
 */
public class PermissionTracker {

    /**
     * 是否上报事件
     */
    public static boolean statisticsEnabled = false;

    /**
     * 检查运行时权限开始
     */
    public static void trackRuntimeStart(Context ctx, String permission) {
        // The flag is tested here as well as in reportEvent, so the string work is skipped when
        // statistics are off.
        if (statisticsEnabled) {
            // A null permission throws inside the try and is dropped, so no event is sent for it.
            try {
                // replaceFirst takes a regex, so the dots match any character.
                // "android.permission.CAMERA" becomes "CAMERA" and the event
                // "epermission_checkRuntimeStart_CAMERA"; a name without the prefix is appended
                // whole.
                String desc = permission.replaceFirst("android.permission.", "");
                String name = "epermission_checkRuntimeStart_" + desc;
                reportEvent(ctx, name);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 通知权限检查失败
     */
    public static void trackNotificationFailed(Context ctx) {
        String name = "epermission_checkNotificationFailed";
        reportEvent(ctx, name);
    }

    /**
     * 监听通知权限检查失败
     */
    public static void trackNotificationListenerFailed(Context ctx) {
        String name = "epermission_checkNotificationListenerFailed";
        reportEvent(ctx, name);
    }

    /**
     * 监听通知权限检查开启
     */
    public static void trackNotificationListenerStart(Context ctx) {
        String name = "epermission_checkNotificationListenerStart";
        reportEvent(ctx, name);
    }

    /**
     * 监听通知权限检查成功
     */
    public static void trackNotificationListenerSuccess(Context ctx) {
        String name = "epermission_checkNotificationListenerSuccess";
        reportEvent(ctx, name);
    }

    /**
     * 通知权限检查成功
     */
    public static void trackNotificationSuccess(Context ctx) {
        String name = "epermission_checkNotificationSuccess";
        reportEvent(ctx, name);
    }

    /**
     * 通知权限检查开始
     */
    public static void trackNotificationStart(Context ctx) {
        String name = "epermission_checkNotificationStart";
        reportEvent(ctx, name);
    }

    /**
     * 检查运行时权限失败
     */
    public static void trackRuntimeFailed(Context ctx, String permission) {
        if (statisticsEnabled) {
            try {
                String desc = permission.replaceFirst("android.permission.", "");
                String name = "epermission_checkRuntimeFailed_" + desc;
                reportEvent(ctx, name);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 检查运行时失败的权限
     */
    public static void trackRuntimeFailures(Context ctx, List<String> perms) {
        // A null list is skipped, and each entry goes through trackRuntimeFailed, which checks the
        // flag again for every item.
        if (statisticsEnabled && perms != null) {
            for (String permission : perms) {
                trackRuntimeFailed(ctx, permission);
            }
        }
    }

    /**
     * 检查运行时权限成功
     */
    public static void trackRuntimeSuccess(Context ctx, String permission) {
        if (statisticsEnabled) {
            try {
                String desc = permission.replaceFirst("android.permission.", "");
                String name = "epermission_checkRuntimeSuccess_" + desc;
                reportEvent(ctx, name);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 检查运行时成功的权限
     */
    public static void trackRuntimeSuccesses(Context ctx, List<String> perms) {
        // Same null-list guard and per-item delegation as trackRuntimeFailures.
        if (statisticsEnabled && perms != null) {
            for (String permission : perms) {
                trackRuntimeSuccess(ctx, permission);
            }
        }
    }

    /**
     * 检查悬浮窗权限失败
     */
    public static void trackWindowFailed(Context ctx) {
        String name = "epermission_checkWindowFailed";
        reportEvent(ctx, name);
    }

    /**
     * 检查悬浮窗权限成功
     */
    public static void trackWindowSuccess(Context ctx) {
        String name = "epermission_checkWindowSuccess";
        reportEvent(ctx, name);
    }

    /**
     * 检查悬浮窗权限开始
     */
    public static void trackWindowStart(Context ctx) {
        // WindowPermissionHandler.isGranted sends this before its check, then exactly one of
        // checkWindowSuccess or checkWindowFailed.
        String name = "epermission_checkWindowStart";
        reportEvent(ctx, name);
    }

    /**
     * 请求通知权限失败
     */
    public static void trackRequestNotificationFailed(Context ctx) {
        String name = "epermission_requestNotificationFailed";
        reportEvent(ctx, name);
    }

    /**
     * 请求监听通知权限失败
     */
    public static void trackRequestNotificationListenerFailed(Context ctx) {
        String name = "epermission_requestNotificationListenerFailed";
        reportEvent(ctx, name);
    }

    /**
     * 请求监听通知权限成功
     */
    public static void trackRequestNotificationListenerSuccess(Context ctx) {
        String name = "epermission_requestNotificationListenerSuccess";
        reportEvent(ctx, name);
    }

    /**
     * 请求监听通知权限开始
     */
    public static void trackRequestNotificationListenerStart(Context ctx) {
        String name = "epermission_requestNotificationListenerStart";
        reportEvent(ctx, name);
    }

    /**
     * 请求通知权限开始
     */
    public static void trackRequestNotificationStart(Context ctx) {
        String name = "epermission_requestNotificationStart";
        reportEvent(ctx, name);
    }

    /**
     * 请求运行时权限开始
     */
    public static void trackRequestRuntimeStarts(Context ctx, List<String> permissions) {
        // Each permission is reported as its own requestRuntimeStart event, one per list entry and
        // in list order.
        if (statisticsEnabled) {
            for (String permission : permissions) {
                trackRequestRuntimeStart(ctx, permission);
            }
        }
    }

    /**
     * 请求运行时权限失败
     */
    public static void trackRequestRuntimeFailed(Context ctx, String permission) {
        if (statisticsEnabled) {
            try {
                // Same prefix stripping as trackRuntimeStart: "android.permission.CAMERA" gives
                // "epermission_requestRuntimeFailed_CAMERA".
                String desc = permission.replaceFirst("android.permission.", "");
                String name = "epermission_requestRuntimeFailed_" + desc;
                reportEvent(ctx, name);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 请求通知权限成功
     */
    public static void trackRequestNotificationSuccess(Context ctx) {
        String name = "epermission_requestNotificationSuccess";
        reportEvent(ctx, name);
    }

    /**
     * 请求运行时返回的权限失败
     */
    public static void trackRequestRuntimeFailures(Context ctx, List<String> perms) {
        if (statisticsEnabled) {
            for (String permission : perms) {
                trackRequestRuntimeFailed(ctx, permission);
            }
        }
    }

    /**
     * 请求运行时权限开始
     */
    public static void trackRequestRuntimeStart(Context ctx, String permission) {
        if (statisticsEnabled) {
            try {
                String desc = permission.replaceFirst("android.permission.", "");
                String name = "epermission_requestRuntimeStart_" + desc;
                reportEvent(ctx, name);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 请求运行时结果成功的权限
     */
    public static void trackRequestRuntimeSuccesses(Context ctx, List<String> perms) {
        if (statisticsEnabled) {
            for (String permission : perms) {
                trackRequestRuntimeSuccess(ctx, permission);
            }
        }
    }

    /**
     * 请求运行时权限成功
     */
    public static void trackRequestRuntimeSuccess(Context ctx, String permission) {
        if (statisticsEnabled) {
            try {
                // "android.permission.CAMERA" gives "epermission_requestRuntimeSuccess_CAMERA".
                String desc = permission.replaceFirst("android.permission.", "");
                String name = "epermission_requestRuntimeSuccess_" + desc;
                reportEvent(ctx, name);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 请求悬浮窗权限失败
     */
    public static void trackRequestWindowFailed(Context ctx) {
        // WindowPermissionHandler.setCallback sends this before onDenied when the grant check
        // fails; requestWindowSuccess is sent before onGranted.
        String name = "epermission_requestWindowFailed";
        reportEvent(ctx, name);
    }

    /**
     * 请求悬浮窗权限成功
     */
    public static void trackRequestWindowSuccess(Context ctx) {
        String name = "epermission_requestWindowSuccess";
        reportEvent(ctx, name);
    }

    /**
     * 请求悬浮窗权限开始
     */
    public static void trackRequestWindowStart(Context ctx) {
        // WindowPermissionRequest sends this before asking its handler to request the permission.
        String name = "epermission_requestWindowStart";
        reportEvent(ctx, name);
    }

    /**
     * 事件上报
     *
     * @param eventName 事件名称
     */
    public static void reportEvent(Context ctx, String eventName) {
        // All three must hold (flag on, non-null context, non-empty name); otherwise the call does
        // nothing.
        if (statisticsEnabled && ctx != null && !TextUtils.isEmpty(eventName)) {
            // The name is also written at warning level, which only prints when Logger is enabled.
            Logger.logWarn(eventName);
            IWlbClient client = WlbStatistic.getAppClient(ctx);
            // A null client skips sending, but the Logger call above has already run.
            if (client != null) {
                client.onEvent(eventName);
            }
        }
    }
}
