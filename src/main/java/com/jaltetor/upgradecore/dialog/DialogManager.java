/*
 * Decides whether and how an available update reaches the user, and launches
 * DialogAppInstallForUpdateActivity when a dialog is due. dispatchUpgrade is the main entry point.
 * It filters out ignored versions and checks for an already downloaded package. Otherwise it
 * chooses between a dialog and a silent download, based on config and network type. Dialog
 * requests pass three gates in order: showDialogIfTopActivityAllowed (foreground state and
 * top-activity lists), checkAndShowDialog (skip rules and notice limits), then showUpdateDialog
 * (global switches). Most branches that end the flow report through CallBackHelper, and
 * interceptions are also logged via StaticsEngine.
 */
package com.jaltetor.upgradecore.dialog;

import android.content.Context;
import android.content.Intent;

import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.commonlib.utils.TypeConversionUtil;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.UpgradeStatistics;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.CallBackHelper;
import com.jaltetor.upgradecore.update.DownloadEngine;
import com.jaltetor.upgradecore.utils.IgnoreVersionHelper;
import com.jaltetor.upgradecore.utils.DialogStateHelper;
import com.jaltetor.upgradecore.utils.UpgradeStateHelper;
import com.jaltetor.upgradecore.utils.InstalledApkChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogManager {
    private static final String TAG = "DialogManager";

    /**
     * Starts the activity with type 4, where showUpdateDialog uses type 3, and applies no switch,
     * limit or state-recording steps. A null context or response instead reports the config-error
     * code and starts nothing.
     */
    public static void showInstallTipDialog(Context context, UnityUpdateResponse unityUpdateResponse) {
        if (context == null || unityUpdateResponse == null) {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
            return;
        }
        Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as the
        // application context, which otherwise throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("unityUpdateResponse", unityUpdateResponse);
        intent.putExtra("type", 4);
        context.startActivity(intent);
    }

    /**
     * 显示更新弹窗
     * @param context 上下文
     * @param unityUpdateResponse 更新response
     * @param downloadType 下载方式
     */
    public static void showUpdateDialog(Context context, UnityUpdateResponse unityUpdateResponse, int downloadType) {
        if (context == null || unityUpdateResponse == null) {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
            return;
        }

        //按照UpgradeManager的配置判断是否弹窗
        boolean defaultDialogShowSwitch = UpgradeManager.issUpgradeDialogShowSwitch();
        // Manual checks bypass both switches; a passive check with the global switch off is logged
        // as intercepted and ends with onFinishUpgrade.
        if (!defaultDialogShowSwitch && !unityUpdateResponse.isFromManualCheck()) {
            //配置关闭，且不是手动查询升级
            StaticsEngine.onPopupIntercept(unityUpdateResponse, "blacklist");
            CallBackHelper.onFinishUpgrade();
            return;
        }
        // This second switch matters only when downloadType is 1. For example, a passive
        // downloader-originated request with this switch off is stopped even when the global
        // switch is on.
        boolean staticDlAppUpgradeDialogShowSwitch = UpgradeManager.isStaticDownLoadUpgradeDialogShowSwitch();
        //由下载器进来的需要特殊处理
        if (downloadType == 1 && !staticDlAppUpgradeDialogShowSwitch && !unityUpdateResponse.isFromManualCheck()) {
            //配置关闭，且不是手动查询升级
            StaticsEngine.onPopupIntercept(unityUpdateResponse, "blacklist");
            CallBackHelper.onFinishUpgrade();
            return;
        }

        //是否强制无返回键
        boolean disableBackKey = unityUpdateResponse.getUpdate_level() == 2 || UpgradeStateHelper.containsVersion(UpgradeStateHelper.parseVersionList(unityUpdateResponse.getNeed_update()), String.valueOf(PackageUtil.getVersionCode()));
        // The show callback fires before startActivity. disableBackKey above is true for
        // update_level 2, or when the installed version code appears in the need_update list
        // parsed from the response.
        CallBackHelper.onUpdateDialogShow();
        Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("unityUpdateResponse", unityUpdateResponse);
        intent.putExtra("type", 3);
        intent.putExtra("disableBackKey", disableBackKey);
        context.startActivity(intent);
        //更新状态信息
        DialogStateHelper.recordDialogShown(unityUpdateResponse.getUser_version(), unityUpdateResponse.getNotice_type());
        // Together with the per-version record above, this runs only once a dialog was launched;
        // every early return leaves the dialog state untouched.
        DialogStateHelper.recordShowTime();
        return;
    }

    /**
     * 判断，是否根据网络类型可以升级
     *
     * @param isWifiForceUpdate
     * @return 如果在当前网络满足更新条件返回真，否则返回假
     */
    private static boolean canUpdateOnNetwork(int isWifiForceUpdate, String nowNetworkType) {
        // On wifi any value of 1 or more allows updating; on any other network only 3 or 4 do.
        // Example: 2 gives true on wifi but false on mobile, and 0 is false everywhere.
        // dispatchUpgrade already accepts wifi before calling this, so there only the non-wifi
        // branch decides.
        if ("wifi".equals(nowNetworkType)) {
            if (isWifiForceUpdate >= 1) {
                return true;
            }
        } else {
            if (isWifiForceUpdate == 3 || isWifiForceUpdate == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes downloadType 0, so the request is never treated as downloader-originated.
     */
    public static void startUpgrade(Context context, UnityUpdateResponse unityUpdateResponse) {
        dispatchUpgrade(context, unityUpdateResponse, 0);
    }

    /**
     * Second gate: applies the skip rule and per-version notice limits before showUpdateDialog. A
     * null response reports the config-error code.
     */
    public static void checkAndShowDialog(Context context, UnityUpdateResponse unityUpdateResponse, int downloadType) {
        if (unityUpdateResponse != null) {
            // Checked before the manual/passive split, so a skipped response ends the flow even
            // for manual checks.
            if (DialogStateHelper.shouldSkipDialog(unityUpdateResponse)) {
                CallBackHelper.onFinishUpgrade();
                return;
            }
            //判断是否是手动升级，不是则为被动升级
            if (!unityUpdateResponse.isFromManualCheck()) {
                // Only update_level 1 and 2 are handled below; any other level falls through both
                // ifs with no dialog and no callback.
                LogUtils.d(TAG, "!unityUpdateResponse.isFromManualCheck()，被动升级");

                //普通升级
                if (unityUpdateResponse.getUpdate_level() == 1) {
                    // The limit check takes the notice count parsed with default 0, the daily
                    // popup count and the new-user count, keyed by user version and notice type.
                    // When the limit is reached, the popup is logged as intercepted and the flow
                    // finishes.
                    if (!DialogStateHelper.isNoticeLimitReached(unityUpdateResponse.getUser_version(),
                            unityUpdateResponse.getNotice_type(),
                            TypeConversionUtil.parseInt(unityUpdateResponse.getNotice_num(), 0),
                            unityUpdateResponse.getDaily_popup_cnt(),
                            unityUpdateResponse.getNew_user_notice_num())) {
                        LogUtils.d(TAG, "!unityUpdateResponse.isFromManualCheck()，普通升级，showUpdateDialog");
                        showUpdateDialog(context, unityUpdateResponse, downloadType);
                    } else {
                        LogUtils.d(TAG, "!unityUpdateResponse.isFromManualCheck()，普通升级，忽略本次");
                        StaticsEngine.onPopupIntercept(unityUpdateResponse, "cloudignoreversion");
                        CallBackHelper.onFinishUpgrade();//处理无更新
                    }
                }

                //判断是否是强制升级
                if (unityUpdateResponse.getUpdate_level() == 2) {
                    //判断是否是可以关闭的，如果是可以关闭的，判断是否符合弹窗规则
                    if (unityUpdateResponse.getNotice_rank() >= unityUpdateResponse.getCan_cancel_rank()) {
                        // A forced update with notice_rank at least can_cancel_rank goes through
                        // the same limit check as level 1; a lower rank is shown with no limit
                        // check. Example: rank 3 with cancel rank 2 is limited, while rank 1 is
                        // always shown.
                        if (!DialogStateHelper.isNoticeLimitReached(unityUpdateResponse.getUser_version(),
                                unityUpdateResponse.getNotice_type(),
                                TypeConversionUtil.parseInt(unityUpdateResponse.getNotice_num(), 0),
                                unityUpdateResponse.getDaily_popup_cnt(),
                                unityUpdateResponse.getNew_user_notice_num())) {
                            LogUtils.d(TAG, "!unityUpdateResponse.isFromManualCheck()，强制升级，showUpdateDialog");
                            showUpdateDialog(context, unityUpdateResponse, downloadType);
                        } else {
                            LogUtils.d(TAG, "!unityUpdateResponse.isFromManualCheck()，强制升级，忽略本次");
                            StaticsEngine.onPopupIntercept(unityUpdateResponse, "cloudignoreversion");
                            CallBackHelper.onFinishUpgrade();//处理无更新
                        }
                    } else {
                        //不可关闭直接显示
                        LogUtils.d(TAG, "!unityUpdateResponse.isFromManualCheck()，强制升级，showUpdateDialog");
                        showUpdateDialog(context, unityUpdateResponse, downloadType);
                    }
                }
            } else {
                // Manual checks skip the notice limits, and showUpdateDialog also exempts them
                // from its switches. So once past shouldSkipDialog, a manual check always reaches
                // the activity.
                LogUtils.d(TAG, "unityUpdateResponse.isFromManualCheck() 手动升级，直接弹窗");
                //手动升级直接展示
                showUpdateDialog(context, unityUpdateResponse, downloadType);
            }
        } else {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
        }
    }

    /**
     * First gate: in the background it only calls onFinishUpgrade. For passive checks, the top
     * activity's simple name is matched against the configured pop lists before checkAndShowDialog
     * runs.
     */
    public static void showDialogIfTopActivityAllowed(Context context, UnityUpdateResponse unityUpdateResponse, int downloadType) {
        //判断当前App是否位于前台
        boolean isAppInfront = UpgradeManager.isAppInfront();

        if (isAppInfront) {
            if (unityUpdateResponse != null) {
                //如果是手动检测就直接弹窗
                if (!unityUpdateResponse.isFromManualCheck()) {
                    String className = UpgradeManager.getTopActivitySimpleName();

                    // Without an upgrade config both lists stay null, which is handled like having
                    // no lists, so the dialog proceeds.
                    ArrayList<String> pushWhiteList = null;
                    ArrayList<String> pushBlackList = null;
                    if (UpgradeManager.getUpgradeConfig() != null) {
                        pushWhiteList = UpgradeManager.getUpgradeConfig().getPopWhiteList();
                        pushBlackList = UpgradeManager.getUpgradeConfig().getPopBlackList();
                    }

                    //没有白名单，判断黑名单
                    if (pushWhiteList == null || pushWhiteList.size() <= 0) {
                        if (pushBlackList != null && pushBlackList.size() > 0) {
                            if (pushBlackList.contains(className)) {
                                LogUtils.d(TAG, "top activity is in black pop list");
                                CallBackHelper.onFinishUpgrade();//处理无更新
                                StaticsEngine.onPopupIntercept(unityUpdateResponse, "blacklist");
                                return;
                            } else {
                                LogUtils.d(TAG, "top activity is not in black pop list");
                                checkAndShowDialog(context, unityUpdateResponse, downloadType);
                                return;
                            }
                        } else {
                            //既没有白名单也没有黑名单,弹窗
                            LogUtils.d(TAG, "top activity is not in black pop list");
                            checkAndShowDialog(context, unityUpdateResponse, downloadType);
                            return;
                        }
                    } else {
                        //有白名单，判断是否在白名单中
                        if (pushWhiteList.contains(className)) {
                            LogUtils.d(TAG, "top activity is in white pop list");

                            checkAndShowDialog(context, unityUpdateResponse, downloadType);
                            return;
                        } else {
                            LogUtils.d(TAG, "top activity is not in white pop list");
                            StaticsEngine.onPopupIntercept(unityUpdateResponse, "blacklist");
                            CallBackHelper.onFinishUpgrade();
                            return;
                        }
                    }
                } else {
                    checkAndShowDialog(context, unityUpdateResponse, downloadType);
                    return;
                }
            } else {
                CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
                return;
            }
        }
        // Reached only when the app is not in front, since every foreground branch returns.
        CallBackHelper.onFinishUpgrade();
    }


    /**
     * 分发更新逻辑
     *
     * @param context
     * @param unityUpdateResponse
     */
    public static void dispatchUpgrade(Context context, UnityUpdateResponse unityUpdateResponse, int downloadType) {
        // downloadType 1 marks a downloader-originated request; any other value is a normal check.
        if (unityUpdateResponse == null) {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
            return;
        }
        // Target version code and name are attached to each parameterised statistics event below.
        HashMap<String, String> downloadParams = new HashMap<String, String>();
        downloadParams.put("tarVersionCode", unityUpdateResponse.getVersion());
        downloadParams.put("tarVersionName", unityUpdateResponse.getUser_version());

        //判断是不是用户忽略的版本(自动拦截处理)
        if (!unityUpdateResponse.isFromManualCheck() &&
                IgnoreVersionHelper.isVersionIgnored(unityUpdateResponse.getUser_version())) {
            // 打点忽略的版本
            UpgradeStatistics.onEvent(context, "app_upgrade_request_success_ignored");
            // Only passive checks are stopped by an ignored version; a manual check for the same
            // version continues.
            UpgradeStatistics.onEventWithParams(context, "ignored", "", downloadParams);
            StaticsEngine.onPopupIntercept(unityUpdateResponse, "ignoreversion");
            LogUtils.d(TAG, "version " + unityUpdateResponse.getUser_version() + " is ignored");
            CallBackHelper.onFinishUpgrade();//处理无更新
            return;
        }

        //安装包已就绪
        if (InstalledApkChecker.isDownloadedApkAvailable(unityUpdateResponse)) {
            // A package already on disk overrides every network rule. Statistics differ by source,
            // the response is tagged apk-ready, and a dialog is offered even for
            // downloader-originated requests.
            LogUtils.d(TAG, "target install file is ready");
            if (downloadType != 1) {
                //非下载器来源
                CallBackHelper.onStaticDownload(false);
                UpgradeStatistics.onEvent(context, "app_upgrade_request_success_package_is_ready");
                UpgradeStatistics.onEventWithParams(context, "packageready", "last", downloadParams);
            } else {
                //下载器来源
                UpgradeStatistics.onEvent(context, "app_upgrade_request_success_package_is_ready_from_down_load");
                UpgradeStatistics.onEventWithParams(context, "packageready", "download", downloadParams);
            }
            // The tag travels with the response into the dialog activity and into its dismiss
            // callback via isTagApkReady.
            unityUpdateResponse.setTagApkReady(true);
            //展示升级弹窗
            showDialogIfTopActivityAllowed(context, unityUpdateResponse, downloadType);
            return;
        }

        //下载器来源不做处理
        if (downloadType != 1) {
            // When the package is not ready and downloadType is 1, this block is skipped and the
            // method returns without any callback.
            UpgradeStatistics.onEvent(context, "app_upgrade_request_success_package_is_not_ready");
            UpgradeStatistics.onEventWithParams(context, "packagenotready", "", downloadParams);

            // Manual checks, or a disabled static-download switch, get a dialog regardless of
            // network type.
            if ((unityUpdateResponse.isFromManualCheck() || !UpgradeManager.isStaticDownloadSwitch())) {
                LogUtils.d(TAG, "normal dialog show");
                //非静默状态下展示弹窗
                CallBackHelper.onStaticDownload(false);

                showDialogIfTopActivityAllowed(context, unityUpdateResponse, downloadType);
                return;
            }

            String nowNetworkType = NetStateUtils.getNetworkType();

            // Example: on mobile with networkUpdateMethod 3 the check passes; is_popup 1 shows the
            // dialog, and any other value starts a silent download. With method 2 on mobile, the
            // else branch runs: only-wifi responses finish without a dialog, and others still get
            // one.
            if ("wifi".equals(nowNetworkType) ||
                    canUpdateOnNetwork(unityUpdateResponse.getNetworkUpdateMethod(), nowNetworkType)) {
                if (unityUpdateResponse.getIs_popup() == 1) {
                    //根据下发的配置需要弹窗
                    LogUtils.d(TAG, "show update dialog, nowNetWorkType is wifi");
                    CallBackHelper.onStaticDownload(false);
                    showDialogIfTopActivityAllowed(context, unityUpdateResponse, downloadType);
                } else {
                    LogUtils.d(TAG, "start silent download, nowNetWorkType is wifi");
                    CallBackHelper.onStaticDownload(true);
                    DownloadEngine downloadEngine = new DownloadEngine();
                    // The silent path passes download type 1 and makes no finish or dialog
                    // callback here; onStaticDownload(true) above is its only signal.
                    downloadEngine.startDownload(context, unityUpdateResponse, 1);
                }
            } else {
                if (unityUpdateResponse.isOnlyWifi()) {
                    LogUtils.d(TAG, "Update only in the wifi network, finish upgrade!");
                    CallBackHelper.onFinishUpgrade();//处理无更新
                } else {
                    LogUtils.d(TAG, "have to dialog show");
                    CallBackHelper.onStaticDownload(false);
                    showDialogIfTopActivityAllowed(context, unityUpdateResponse, downloadType);
                }
            }
        }
    }
}
