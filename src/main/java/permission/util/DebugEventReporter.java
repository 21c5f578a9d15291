/*
 * Every helper passes a fixed lowercase event key to report, so all diagnostic events go through
 * that one method. Device brand, model, manufacturer and SDK level are read from Build once, as
 * public static fields, when the class loads.
 */
package permission.util;

import android.content.Context;
import android.os.Build;

public class DebugEventReporter {

    /**
     * These are set during class initialisation and are public and non-final, so other code can
     * overwrite them.
     */
    public static String deviceBrand = Build.BRAND;
    public static String deviceModel = Build.MODEL;
    public static String deviceManufacturer = Build.MANUFACTURER;
    public static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * This is the single sink for every key built below; each helper only chooses the string.
     */
    public static void report(Context ctx, String appendEvent) {
        // 空实现，不上报事件
    }

    /**
     * 打开悬浮窗设置失败
     */
    public static void reportStartFloatSettingFailed(Context ctx) {
        report(ctx, "startfloatsettingfailed");
    }

    /**
     * 严格检查失败
     */
    public static void reportStrictCheckFailed(Context ctx, String type) {
        // The key is the fixed prefix plus the caller's type: a type of "camera" gives
        // "strickcheckfailed_camera", and a null type gives the suffix "null".
        report(ctx, "strickcheckfailed_" + type);
    }

    /**
     * 监听权限回调开启失败
     */
    public static void reportStartPermissionFailed(Context ctx) {
        report(ctx, "startpermissionfailed");
    }

    /**
     * 调用onPermissionResume两次
     */
    public static void reportOnPermissionResumeTwice(Context ctx) {
        report(ctx, "onpermissionresumetwice");
    }

    /**
     * Activity防back未成功关闭
     */
    public static void reportActivityNotStop(Context ctx) {
        report(ctx, "activitynotstop");
    }

    /**
     * Activity 虽然back 但是onDestroy 被回调
     */
    public static void reportActivityBackDestroy(Context ctx) {
        report(ctx, "activitybackdestroy");
    }

    /**
     * Rom兼容检查失败
     */
    public static void reportRomCheckFailed(Context ctx) {
        report(ctx, "romcheckfailed");
    }

    /**
     * 上报进入权限Activity
     */
    public static void reportStartPermissionActivity(Context ctx) {
        report(ctx, "startpermissionactivity");
    }

    /**
     * 开启接收权限结果界面超时
     */
    public static void reportDestroyOvertime(Context ctx) {
        report(ctx, "destroyovertime");
    }

    /**
     * checkSelfPermission方法返回结果
     */
    public static void reportCheckPermissionResult(Context ctx) {
        report(ctx, "checkpermissionresult");
    }

    /**
     * checkOp方法返回结果
     */
    public static void reportCheckPermissionOp(Context ctx) {
        report(ctx, "checkpermissionop");
    }

    /**
     * 打开悬浮窗权限界面失败
     */
    public static void reportStartPermissionSettingFailed(Context ctx) {
        report(ctx, "startpermissionsettingfailed");
    }

    /**
     * 调用Settings.canDrawOverlays失败
     */
    public static void reportCanDrawOverlaysFailed(Context ctx) {
        // WindowPermissionHandler calls this when its overlay Dialog probe throws on show(), not
        // when Settings.canDrawOverlays itself is called.
        report(ctx, "candrawoverlaysfailed");
    }

}
