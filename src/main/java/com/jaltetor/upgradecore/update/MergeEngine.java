/*
 * Prepares a downloaded upgrade APK for install by writing a channel and an "apk_from" marker into
 * it. It works either on a full package or on an APK rebuilt by patching the channel-stripped
 * installed APK with a diff. writeChannelToFullPackage runs on the caller's thread, while
 * mergeDiffInBackground runs mergeDiffApk on ThreadPool and reports the result on the main thread
 * through MergeListener. Any failed step returns null after a statistics event named for that
 * step, so the sequence of events shows how far a run got. On success the inputs are deleted and
 * the result is a "<channel>-<name>" file in the input's directory.
 */
package com.jaltetor.upgradecore.update;

import app.reader.ApkChannelReader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.FileUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.upgradecore.archive.IPatch;
import com.jaltetor.upgradecore.statistics.UpgradeStatistics;

import java.io.File;
import java.util.HashMap;

public class MergeEngine {
    private static final String TAG = MergeEngine.class.getSimpleName();
    /**
     * The intermediate names are fixed, so every diff merge in the same directory writes to the
     * same remove_channel_base.apk and upgrade_base.apk paths.
     */
    private static final String BASE_APK_NAME = "base.apk";
    private static final String REMOVE_CHANNEL_PREFIX = "remove_channel_";
    private static final String UPGRADE_PREFIX = "upgrade_";
    /**
     * TYPE_DIFF and TYPE_FULL are the values written under APK_FROM_KEY to mark how the final APK
     * was produced.
     */
    public static final String TYPE_DIFF = "diff";
    public static final String APK_FROM_KEY = "apk_from";
    public static final String TYPE_FULL = "full";

    /**
     * Bound to the main looper, so MergeListener callbacks run on the UI thread whichever pool
     * thread did the merge.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 根据channel写入全量包
     */
    public static File writeChannelToFullPackage(File fullFile, String channel) {
        // A missing or null file is rejected before any channel reading.
        if (fullFile == null || !fullFile.exists()) {
            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                    "app_upgrade_full_package_file_not_exist");
            return null;
        }
        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                "app_upgrade_full_package_write_channel_start");
        String currChannel = ApkChannelReader.readChannel(fullFile);
        // The file is returned untouched when it already has a channel and the requested one is
        // empty or the same. Example: file channel "A" with requested "" or "A" is returned as is,
        // but requested "B", or a file with no channel, goes through the rewrite below.
        if (!TextUtils.isEmpty(currChannel) && (TextUtils.isEmpty(channel) ||
                TextUtils.equals(channel, currChannel))) {
            //如果有则直接完成
            LogUtils.i(TAG, "full apk has writed channel , channel:" + currChannel);
            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                    "app_upgrade_full_package_write_update_info_success");
            return fullFile;
        } else {
            try {
                // An empty requested channel falls back to the channel of the installed APK; if
                // that is also empty, the next check fails.
                if (TextUtils.isEmpty(channel)) {
                    //如果渠道为空，则读取已安装apk的渠道号
                    String installedApkPath = CommonUtil.getInstalledApkPath();
                    if (!TextUtils.isEmpty(installedApkPath)) {
                        installedApkPath = ApkChannelReader.readChannel(new File(installedApkPath));
                        channel = installedApkPath;
                    }
                }
                if (TextUtils.isEmpty(channel)) {
                    //否则失败
                    LogUtils.e(TAG, "read installed apk channel failed, channel:" + channel);
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_full_package_read_installed_apk_channel_failed");
                    return null;
                } else {
                    //往全量包写入渠道号
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_full_package_start_write_channel");
                    // Example: channel "ch01" and full file "app.apk" give "ch01-app.apk" in the
                    // same directory.
                    String updateFileName = channel + "-" + fullFile.getName();
                    File updateFile = new File(fullFile.getParent(), updateFileName);
                    LogUtils.e(TAG, "写入渠道号后的路径" + updateFile.getAbsolutePath());
                    // The channel is written into a new file, so the original full file remains
                    // until the delete further down.
                    if (!apkwriter.ChannelWriter.writeChannel(fullFile, updateFile, channel)) {
                        LogUtils.e(TAG, "upgrade apk write channel failed");
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_full_package_write_channel_failed");
                        return null;
                    } else {
                        //添加渠道号成功
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_full_package_write_channel_success");
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_full_package_start_write_update_info"
                        );
                        //往全量包写入伴随信息
                        if (!apkwriter.ApkInfoWriter.writeInfo(updateFile, updateFile, APK_FROM_KEY, TYPE_FULL)) {
                            LogUtils.e(TAG, "upgrade apk write channel failed");
                            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                    "app_upgrade_full_package_write_update_info_failed");
                            return null;
                        } else {
                            //往全量包写入伴随信息成功
                            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                    "app_upgrade_full_package_write_update_info_success"
                            );
                        }
                    }
                    // A failed permission grant only records an event; the run goes on, and the
                    // success event below is still sent.
                    if (!FileUtil.grantFilePermission(updateFile.getAbsolutePath())) {
                        //添加读写权限失败了。。。忽略他把
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_full_package_add_permission_failed");
                    }
                    //添加读写权限成功
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_full_package_add_permission_success");
                    // The original full file is deleted only here, after every write has
                    // succeeded.
                    FileUtil.deleteFile(fullFile);
                    LogUtils.i(TAG, "merge full apk success , FileName:" + updateFile.getName());
                    return updateFile;
                }
            } catch (Exception e) {
                // Any exception in the rewrite path returns null after a single "unknown" event.
                e.printStackTrace();
                UpgradeStatistics.onEvent(CommonUtil.getContext(),
                        "app_upgrade_full_package_file_unknown");
                return null;
            }
        }
    }

    public static void mergeDiffInBackground(final File file, final String fullApkMd5, final String channel,
                                             final MergeListener listener) {
        // Captured once on the calling thread and used by both the worker and the main-thread
        // runnable.
        final Context context = CommonUtil.getContext();
        //开始合包
        UpgradeStatistics.onEvent(context, "app_upgrade_merge_start");
        // The "merge" event with result "start" pairs with the same event sent later with
        // "success" or "failure".
        HashMap<String, String> conditionHashMap = new HashMap<>();
        conditionHashMap.put("result", "start");
        UpgradeStatistics.onEventWithParams(context, "merge", "", conditionHashMap);
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // The patching, hashing and file writes run on the pool thread; only the result is
                // handed back to the main thread.
                final File mergedFile = mergeDiffApk(file, fullApkMd5, channel);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> conditionHashMap = new HashMap<>();
                        // Success needs both a non-null result and a file that exists on disk;
                        // anything else counts as failure.
                        if (mergedFile != null && mergedFile.exists()) {
                            conditionHashMap.put("result", "success");
                            UpgradeStatistics.onEvent(context, "app_upgrade_merge_success");
                            // The listener may be null, in which case only the statistics events
                            // are sent.
                            if (listener != null) {
                                listener.onMergeSuccess(mergedFile);
                            }
                        } else {
                            conditionHashMap.put("result", "failure");
                            UpgradeStatistics.onEvent(context, "app_upgrade_merge_failure");
                            if (listener != null) {
                                listener.onMergeFailed();
                            }
                        }
                        UpgradeStatistics.onEventWithParams(context, "merge", "", conditionHashMap);
                    }
                });
            }
        });
    }

    private static File mergeDiffApk(File diffFile, String fullApkMd5, String channel) {
        if (diffFile == null || !diffFile.exists()) {
            LogUtils.e(TAG, diffFile + " not exists");
            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                    "app_upgrade_merge_failure_for_diff_file_not_exist");
            return null;
        }
        // The MD5 is required because it is the only check on the patched output further down.
        if (TextUtils.isEmpty(fullApkMd5)) {
            LogUtils.e(TAG, diffFile + "fullApkMd5 is null");
            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                    "app_upgrade_merge_failure_for_full_file_md5_null");
            return null;
        }
        LogUtils.d(TAG, "diffFile : " + diffFile.getAbsolutePath());
        LogUtils.d(TAG, "fullApkMd5 : " + fullApkMd5);
        try {
            // If getInstalledApkPath returns null, the File constructor throws a
            // NullPointerException, which the catch at the end turns into a null result.
            File installedFile = new File(CommonUtil.getInstalledApkPath()); //已安装的apk
            // The installed channel is read on every run but used only when no channel was passed
            // in.
            String installedChannel = ApkChannelReader.readChannel(installedFile);
            if (TextUtils.isEmpty(channel)) {
                channel = installedChannel; //渠道为空，取已安装apk的渠道号
            }
            if (TextUtils.isEmpty(channel)) {
                LogUtils.e(TAG, "read installed apk channel failed, channel:" + channel);
                UpgradeStatistics.onEvent(CommonUtil.getContext(),
                        "app_upgrade_merge_failure_for_read_installed_apk_channel_failed");
                return null;
            } else {
                String removeChannelName;
                //去除channel
                UpgradeStatistics.onEvent(CommonUtil.getContext(),
                        "app_upgrade_merge_start_remove_channel");
                // The patch is applied to a channel-stripped copy of the installed APK, written as
                // remove_channel_base.apk next to the diff, not to the installed file itself.
                removeChannelName = REMOVE_CHANNEL_PREFIX + BASE_APK_NAME;
                File removeChannelFile = new File(diffFile.getParent(), removeChannelName);
                if (!apkwriter.ChannelWriter.removeChannel(installedFile, removeChannelFile)) {
                    LogUtils.e(TAG, "remove installed apk channel failed");
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_merge_failure_for_remove_channel_failed");
                    return null;
                } else {
                    //移除channel成功
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_merge_remove_channel_success");
                }
                //合成新包
                UpgradeStatistics.onEvent(CommonUtil.getContext(),
                        "app_upgrade_merge_start_update_apk");
                long startMergeTime = System.currentTimeMillis();
                LogUtils.i(TAG, "start merge update apk");
                // The patch call's outcome is not checked directly; the MD5 comparison that
                // follows decides whether the rebuilt file is accepted.
                IPatch iPatch = new patcher.ApkPatcher();
                File updateFile = new File(diffFile.getParent(), UPGRADE_PREFIX + BASE_APK_NAME);
                iPatch.patch(removeChannelFile.getAbsolutePath(), diffFile.getAbsolutePath(), updateFile.getAbsolutePath());
                long costTime = (System.currentTimeMillis() - startMergeTime);
                LogUtils.i(TAG, "end merge update apk, costTime:" + costTime);
                String upGradeApkMd5 = MD5.getFileMd5(updateFile);
                // The hash is checked before the channel and info are written, because those
                // writes change the file's bytes. The comparison uses equals, so an empty hash, or
                // one that differs in case or format from MD5.getFileMd5's output, fails.
                if (TextUtils.isEmpty(upGradeApkMd5) || !upGradeApkMd5.equals(fullApkMd5)) {
                    LogUtils.e(TAG, "UpgradeApk size:" + updateFile.length() + " md5:" + upGradeApkMd5);
                    LogUtils.e(TAG, "fullApkMd5 md5:" + fullApkMd5);
                    LogUtils.e(TAG, "check update apk md5 failed");
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_merge_failure_for_check_update_apk_md5_failed");
                    return null;
                } else {
                    //合包生成成功
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_merge_update_apk_success");
                    //合并包成功，开始写入渠道号
                    UpgradeStatistics.onEvent(CommonUtil.getContext(),
                            "app_upgrade_merge_start_write_channel");
                    // Example: channel "ch01" gives "ch01-upgrade_base.apk" beside the diff file.
                    String updateFileName = channel + "-" + updateFile.getName();
                    File updateApkFile = new File(diffFile.getParent(), updateFileName);
                    if (!apkwriter.ChannelWriter.writeChannel(updateFile, updateApkFile, channel)) {
                        LogUtils.e(TAG, "upgrade apk write channel failed");
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_merge_failure_for_write_channel_failed");
                        return null;
                    } else {
                        //添加渠道号成功
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_merge_write_channel_success");
                        //添加渠道号成功后添加信息
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_merge_start_write_update_info"
                        );
                        //往合并包写入伴随信息
                        if (!apkwriter.ApkInfoWriter.writeInfo(updateApkFile, updateApkFile, APK_FROM_KEY, TYPE_DIFF)) {
                            LogUtils.e(TAG, "upgrade apk write channel failed");
                            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                    "app_upgrade_merge_failure_for_write_update_info_failed");
                            return null;
                        } else {
                            //往合并包写入伴随信息成功
                            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                    "app_upgrade_merge_write_update_info_success"
                            );
                        }
                        // As on the full-package path, a failed grant only records an event and
                        // the merge still succeeds.
                        if (!FileUtil.grantFilePermission(updateApkFile.getAbsolutePath())) {
                            //添加读写权限失败了。。。忽略他把
                            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                    "app_upgrade_merge_failure_for_add_permission_failed");
                        }
                        //添加读写权限成功
                        UpgradeStatistics.onEvent(CommonUtil.getContext(),
                                "app_upgrade_merge_add_permission_success");
                        //刪除diff文件
                        FileUtil.deleteFile(diffFile);
                        //刪除中间产物
                        FileUtil.deleteFile(removeChannelFile);
                        // The diff and both intermediate files are deleted only on this success
                        // path; the earlier returns leave them where they are.
                        FileUtil.deleteFile(updateFile);
                        LogUtils.i(TAG, "merge apk success , FileName:" + updateApkFile.getName());
                        return updateApkFile;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the patcher or the channel tools, ends the merge
            // with null and one "unknown reason" event.
            e.printStackTrace();
            LogUtils.e(TAG, "merge apk failed for unknow reason, Exception:" + e.toString());
            UpgradeStatistics.onEvent(CommonUtil.getContext(),
                    "app_upgrade_merge_failure_for_unknow_reason");
            return null;
        }
    }

    /**
     * Receives the result of mergeDiffInBackground on the main thread: onMergeSuccess with the
     * final channelled APK, or onMergeFailed, once per merge.
     */
    public interface MergeListener {
        void onMergeSuccess(File file);

        void onMergeFailed();
    }
}
