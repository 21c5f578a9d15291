/*
 * Checks on a background thread whether the installed APK's MD5 differs from the one saved in
 * shared preferences. When it does, the new MD5 is saved, an MD5 of a copy with the extra string
 * removed is saved too, and statistics are sent on the APK's origin and on how soon after the
 * recorded install page time the install happened. The other methods find a downloaded update
 * package by using the diff or full MD5 from the server response as a preference key whose value
 * is the saved file path.
 */
package com.jaltetor.upgradecore.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.statistics.UpgradeStatistics;

import java.io.File;
import java.util.HashMap;

/**
 * 已安装的最新版应用检查器
 **/
public class InstalledApkChecker {

    /**
     * Preference key for the MD5 of the last handled installed APK; any other MD5 for the current
     * file starts the change handling.
     */
    public static final String keyInstalledApkMd5 = "key_installed_apk_md5";
    /**
     * Preference key for the MD5 of the stripped copy; it is cleared on each detected change and
     * written again only when removal succeeds.
     */
    public static final String keyRemoveExtraStringInstalledApkMd5 = "key_remove_extra_string_installed_apk_md5";
    /**
     * Preference key for a millisecond timestamp, where 0 means none is pending.
     */
    public static final String keyInstallPageTime = "key_install_page_time";

    /**
     * Prefix for the temporary copy in the app's files directory, e.g. base.apk becomes
     * remove_extra_string_base.apk.
     */
    private static final String removeExtraStringPrefix = "remove_extra_string_";

    private static final String TAG = "InstalledApkChecker";

    /**
     * 检测已安装的APK是否发生变化
     */
    public static void checkInstalledApkChange() {
        // Hashing whole APK files is slow, so the work runs on a new thread; the caller gets no
        // result and any Throwable is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    LogUtils.d(TAG, "AsyncCheckInstalledApkChange() start");

                    String installedApkPath = CommonUtil.getInstalledApkPath();
                    File file = new File(installedApkPath);

                    String md5 = MD5.getFileMd5(file);
                    // An empty MD5 means the file could not be hashed; nothing is saved, so the
                    // next call tries again.
                    if(TextUtils.isEmpty(md5)) {
                        return;
                    }

                    String savedMd5 = SPUtil.getValue(keyInstalledApkMd5, "");
                    // 如果MD5没有变化，说明apk没有发生变化
                    if (md5.equals(savedMd5)) {
                        // A matching MD5 means this APK was already handled, so the events below
                        // are sent once per distinct APK.
                        return;
                    }

                    LogUtils.d(TAG, "AsyncCheckInstalledApkChange() It's first time init from installed");
                    LogUtils.d(TAG, "AsyncCheckInstalledApkChange() key_installed_apk_md5 : " + md5);

                    // 保存当前安装APK MD5
                    SPUtil.setValue(keyInstalledApkMd5, md5);

                    // 第一次初始化,默认从上次保存的apk md5删除
                    String remove_extra_string_installed_apk_md5 = SPUtil.getValue(keyRemoveExtraStringInstalledApkMd5, "");
                    // The old stripped MD5 is removed first so that a failed removal leaves no
                    // value from the previous APK.
                    if(!TextUtils.isEmpty(remove_extra_string_installed_apk_md5)) {
                        SPUtil.remove(keyRemoveExtraStringInstalledApkMd5);
                    }

                    Context context = CommonUtil.getContext();
                    if(context == null) {
                        // The new MD5 is already saved here, so a null context skips the stripped
                        // MD5 and the statistics until the APK changes again.
                        return;
                    }

                    // 去除特有字符再算MD5
                    String fileName = removeExtraStringPrefix + file.getName();
                    File newFile = new File(context.getFilesDir(), fileName);
                    // The stripped MD5 is saved only when this returns true.
                    boolean success = ApkExtraStringUtil.Remover.removeExtraString(file, newFile);
                    if(success) {
                        String remove_extra_string_md5 = MD5.getFileMd5(newFile);

                        // 保存去除特有字符后的MD5
                        SPUtil.setValue(keyRemoveExtraStringInstalledApkMd5, remove_extra_string_md5);
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() key_remove_extra_string_installed_apk_md5 : " + remove_extra_string_md5);
                    }

                    // The temporary copy is deleted even when removal failed.
                    if(newFile.exists()) {
                        FileUtil.deleteFile(newFile);
                    }

                    // 初始化APK是否使用增量包：diff、full、unknow
                    String from = ApkExtraInfoUtil.Reader.readValue(file, "apk_from");
                    if("diff".equals(from)) {
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() apk from diff");
                        UpgradeStatistics.onEvent(context, "app_upgrade_init_apk_from_diff");
                        UpgradeStatistics.onEventWithParams(context, "initapk", "fromdiff", null);
                    }else if("full".equals(from)) {
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() apk from full");
                        UpgradeStatistics.onEvent(context, "app_upgrade_init_apk_from_full");
                        UpgradeStatistics.onEventWithParams(context, "initapk", "fromfull", null);
                    }else {
                        LogUtils.d(TAG, "AsyncCheckInstalledApkChange() apk from unknow");
                        UpgradeStatistics.onEvent(context, "app_upgrade_init_apk_from_unknow");
                        UpgradeStatistics.onEventWithParams(context, "initapk", "fromunknow", null);
                    }

                    // 初始化APK成功数
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("result", "success");
                    // Sent for every detected change that reaches this point, whatever the install
                    // page time.
                    UpgradeStatistics.onEventWithParams(context, "initapk", "", hashMap);

                    // 判断是否在进入安装页后一小时内完成安装
                    long installPageTime = SPUtil.getValue(keyInstallPageTime, 0l);
                    // 0 is the default when no time was stored, so the one hour test runs only for
                    // a recorded time.
                    if(installPageTime != 0) {
                        UpgradeStatistics.onEventWithParams(context, "initapk", "", null);

                        // 60 * 60 * 1000 is 3,600,000 ms; a time stored 30 minutes earlier gives
                        // 1,800,000, which is below the limit, so the event is sent.
                        if(System.currentTimeMillis() - installPageTime < 60 * 60 * 1000){
                            HashMap<String, String> installApkMap = new HashMap<String, String>();
                            installApkMap.put("reason", "within24hours");
                            UpgradeStatistics.onEventWithParams(context, "initapk", "", installApkMap);
                        }

                        // Reset to 0 so the same install page time is not counted again for a
                        // later change.
                        SPUtil.setValue(keyInstallPageTime, 0l);
                    }

                    long costTime = System.currentTimeMillis() - startTime;
                    LogUtils.d(TAG, "AsyncCheckInstalledApkChange() end  costTime: " + costTime);
                }catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * 是否有下载的更新包
     */
    public static boolean hasDownloadedApk(UnityUpdateResponse bean) {
        // The saved path can point to a file that is gone, so existence is checked here.
        File file = getDownloadedApkFile(bean);
        return file != null && file.exists();
    }

    /**
     * 获取下载的更新包文件
     *
     * @return 如果已下载，返回File；否则返回null
     */
    public static File getDownloadedApkFile(UnityUpdateResponse bean) {
        if (bean == null) {
            return null;
        }

        // 如果是增量包先查增量包，查不到再找全量包
        String savedKey = bean.getDiff_file_md5();
        if (!TextUtils.isEmpty(savedKey)) {
            String fileName = SPUtil.getValue(savedKey, "");
            if (!TextUtils.isEmpty(fileName)) {
                return new File(fileName);
            }
        }

        savedKey = bean.getMd5();
        if (!TextUtils.isEmpty(savedKey)) {
            String fileName = SPUtil.getValue(savedKey, "");
            if (!TextUtils.isEmpty(fileName)) {
                return new File(fileName);
            }
        }

        // Reached when neither MD5 is set or neither has a saved path.
        return null;
    }

    /**
     * 下载的更新包是否存在
     * @param bean 升级接口服务器返回的实体
     * @return 是否存在
     */
    public static boolean isDownloadedApkAvailable(UnityUpdateResponse bean) {
        File file = getDownloadedApkFile(bean);
        return file != null && file.exists();
    }

}
