/*
 * Static entry point of the permission library. init stores the Application and migrates stored
 * preference data, setDebug and setStatistic flip global flags, and most calls hand straight over
 * to PermissionFlow. The notification, window and runtime methods return a new requester object on
 * every call. Storage-manager requests launch PermissionExternalActivity only when access is not
 * yet held.
 */
package com.galdetix.epermission;

import permission.notification.NotificationPermissionRequester;
import permission.notification.NotificationListenerPermissionRequester;

import permission.util.Logger;
import permission.util.PermissionTracker;

import app.model.LinkInfo;

import app.permission.SpKeys;
import app.permission.PermissionSp;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.galdetix.epermission.runtime.PermissionRequest;
import com.galdetix.permissionsdk.bean.PrivacyConfig;
import com.galdetix.permissionsdk.callback.IPermissionCallback;
import com.galdetix.permissionsdk.callback.IPermissionCheckCallback;
import com.galdetix.permissionsdk.callback.IPermissionSimpleCallback;
import com.galdetix.permissionsdk.callback.IPermissionSingleCheckCallback;
import com.galdetix.permissionsdk.listener.OnPrivacyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point for the EPermission SDK.
 */
public class EPermission {

    /**
     * Null until init is called; init is the only place that sets it, and a second call replaces
     * it.
     */
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
        // Runs on every init call, not only the first.
        PermissionSp.migrateOldData();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setDebug(boolean debug) {
        // Global static flag, so it changes logging for every caller of the library at once.
        Logger.enabled = debug;
    }

    public static void setStatistic(boolean open) {
        PermissionTracker.statisticsEnabled = open;
    }

    public static boolean isFunctionOpen(String functionName, boolean defaultValue) {
        // Reads a stored boolean under the key built from functionName, passing defaultValue
        // through to PermissionSp.
        return PermissionSp.getBoolean(SpKeys.functionKey(functionName), defaultValue);
    }

    /**
     * 检查权限是否同意
     * <p>
     * Check if all permissions have been granted.
     *
     * @param context application context
     * @return true if all permissions have been granted
     */
    public static boolean checkPermission(Context context, String... permission) {
        // Returns the result of PermissionFlow.hasPermissions for all given permissions together.
        return PermissionFlow.hasPermissions(context, permission);
    }

    public static void checkPermission(Context context, IPermissionCheckCallback callback, String... permissions) {
        PermissionFlow.checkPermissions(context, callback, permissions);
    }

    /**
     * Despite its parameter name, any IPermissionSingleCheckCallback works; all arguments go to
     * PermissionFlow unchanged.
     */
    public static void checkAndRequestPermission(Context context, String permission, String permissionName, int systemRequestCode, IPermissionSingleCheckCallback redPackageRainPermissionCallback) {
        PermissionFlow.checkSinglePermission(context, permission, permissionName, systemRequestCode, redPackageRainPermissionCallback);
    }

    /**
     * 判断隐私协议弹窗是否需要显示
     */
    public static boolean checkPrivacyDialogIfNeed(Context activity, PrivacyConfig onPrivacyCallback) {
        return PermissionFlow.shouldShowPrivacy(activity, onPrivacyCallback);
    }

    /**
     * 隐私权限协议
     */
    public static void checkAndShowPrivacyDialogIfNeed(
            FragmentActivity activity, PrivacyConfig config, OnPrivacyCallback callback) {
        PermissionFlow.checkPrivacy(activity, config, callback);
    }

    public static void checkAndShowPrivacyTabDialogIfNeed(
            FragmentActivity activity, PrivacyConfig config, OnPrivacyCallback callback) {
        PermissionFlow.showPrivacyWithUi(activity, config, callback);
    }

    @Deprecated
    public static void forceShowPrivacyDialog(
            FragmentActivity activity, PrivacyConfig config, OnPrivacyCallback callback) {
        PermissionFlow.forcePrivacyDialog(activity, config, callback);
    }

    public static void forceShowPrivacyTabDialog(FragmentActivity activity, PrivacyConfig privacyConfig, OnPrivacyCallback onPrivacyCallback) {
        PermissionFlow.showPrivacyDialogs(activity, privacyConfig, onPrivacyCallback);
    }

    /**
     * 入场权限申请
     */
    public static void checkAndRequestEntryPermission(
            FragmentActivity activity, IPermissionCallback callback, LinkInfo... linkInfo) {
        // Both this and requestPermission forward the same arguments; they differ only in the
        // PermissionFlow method they call.
        PermissionFlow.requestPermissions(activity, callback, linkInfo);
    }

    public static void requestPermission(
            FragmentActivity activity, IPermissionCallback callback, LinkInfo... linkInfo) {
        PermissionFlow.requestPermissionsOneByOne(activity, callback, linkInfo);
    }

    /**
     * 检查并申请权限
     */
    public static NotificationPermissionRequester notification(Context context) {
        // A new requester per call; nothing is cached between calls.
        return new NotificationPermissionRequester(context);
    }

    /**
     * 检查并申请权限
     */
    public static NotificationListenerPermissionRequester notificationListener(Context context) {
        return new NotificationListenerPermissionRequester(context);
    }

    /**
     * 检查并申请权限
     */
    public static permission.ui.WindowPermissionHandler window(Context context) {
        return new permission.ui.WindowPermissionHandler(context);
    }

    /**
     * 检查并申请权限
     */
    public static PermissionRequest runtime(Context context, String... permissions) {
        return new PermissionRequest(context, permissions);
    }

    public static PermissionRequest runtime(Context context, String[]... permissionGroups) {
        // Groups are joined in order: null groups are skipped and duplicates are kept, so {A,B},
        // null and {B} give [A,B,B].
        List<String> temp = new ArrayList<>();
        for (String[] permissions : permissionGroups) {
            if (permissions == null) {
                continue;
            }
            temp.addAll(Arrays.asList(permissions));
        }
        String[] permissions = temp.toArray(new String[0]);
        return new PermissionRequest(context, permissions);
    }

    /**
     * Returns true if the {@link android.Manifest.permission#MANAGE_EXTERNAL_STORAGE} permission has been granted.
     * Starting from API Level 30 obtaining this permission allows
     * managing all files on the external storage
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean hasExternalStorageManager() {
        return PermissionFlow.hasAllFilesAccess();
    }
    /**
     * Requests the {@link android.Manifest.permission#MANAGE_EXTERNAL_STORAGE} permission.
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void requestExternalStorageManager(FragmentActivity activity, final IPermissionSimpleCallback callback) {
        // Uses an empty LinkInfo when the caller has none.
        requestExternalStorageManager(activity, callback, new LinkInfo());
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void requestExternalStorageManager(FragmentActivity activity, final IPermissionSimpleCallback callback, LinkInfo linkInfo) {
        // When access is already held, the callback fires at once and no activity starts; a null
        // callback is then simply skipped.
        if (!EPermission.hasExternalStorageManager()) {
            {
                PermissionExternalActivity.launch(activity, callback, linkInfo);
            }
        } else if (callback != null) {
            callback.onPermissionsGranted();
        }
    }

}
