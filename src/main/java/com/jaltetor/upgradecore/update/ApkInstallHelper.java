/*
 * Opens the system package installer for a downloaded APK and sends install statistics for it. The
 * install-event and install-dialog success events are sent first. The method then builds a view
 * intent that carries a content URI from FileProvider, grants that URI to the handling activities,
 * starts the intent and reports the result through StaticsEngine. Any exception in that block
 * reports a failed install instead.
 */
package com.jaltetor.upgradecore.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.statistics.UpgradeStatistics;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 安装管理类
 */
public class ApkInstallHelper {

    private static final String TAG = "ApkInstallHelper";
    /**
     * Computed once, when the class loads, from the application's package name. It must match the
     * authority declared for the upgrade FileProvider, or getUriForFile throws and the install is
     * reported as failed.
     */
    private static final String AUTHORITY = CommonUtil.getApplication().getPackageName() + ".upgrade.fileprovider";

    public static void install(Context context, File file, UnityUpdateResponse response) {
        // A missing argument, or a file that no longer exists, returns silently: no statistics, no
        // intent, no install result.
        if (context == null || file == null || !file.exists() || response == null) {
            return;
        }

        HashMap<String, String> mapParam = new HashMap<>();
        mapParam.put("tarVersionCode", response.getVersion());
        mapParam.put("tarVersionName", response.getUser_version());
        mapParam.put("result", "success");
        UpgradeStatistics.onEventWithParams(context, "install", "", mapParam);
        UpgradeStatistics.onEvent(context, "app_upgrade_install_dlg_success");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // getUriForFile throws when the file lies outside the paths the provider shares. The
            // catch below then reports a failed install.
            Uri uriForFile = FileProvider.getUriForFile(context, AUTHORITY, file);
            LogUtils.d(TAG, "FileProvider uri:" + uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                // Each package whose activity can resolve this intent also gets an explicit read
                // and write grant on the URI, in addition to the flags carried by the intent
                // itself.
                List<ResolveInfo> resInfoList =
                        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resInfoList != null && resInfoList.size() > 0) {
                    for (ResolveInfo resolveInfo : resInfoList) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, uriForFile,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
            }
            // This MIME type marks the data as an APK, so the system routes the intent to a
            // package installer.
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            context.startActivity(intent);
            StaticsEngine.reportInstallResult(response, true);
            // The launch time in milliseconds is stored only after startActivity returns without
            // throwing.
            SPUtil.setValue("key_install_page_time", System.currentTimeMillis());
        } catch (Exception e) {
            // Reached when the URI cannot be built or no activity can start the intent; only a
            // failed result is reported, and nothing is rethrown.
            StaticsEngine.reportInstallResult(response, false);
            e.printStackTrace();
        }
    }
}
