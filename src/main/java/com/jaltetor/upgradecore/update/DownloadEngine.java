/*
 * Downloads and installs an update package described by an UnityUpdateResponse. handleUpdate
 * installs an APK that is already downloaded, or on Wi-Fi hands off to startDownload.
 * startDownload works on a pool thread: it clears stored OkDownload tasks when the version number
 * rises, then picks a diff or a full download. A diff package is MD5-checked and merged in the
 * background; on failure it is retried once or passed to chooseDownloadMode, which may start a
 * full download. A full package is MD5-checked and has channel info written in, then leads to an
 * upgrade dialog, a forced-install screen or a direct install. Every use of the static
 * downloadingListener is posted to the main thread, and outcomes go to CallBackHelper and
 * StaticsEngine.
 */
package com.jaltetor.upgradecore.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.MD5;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.SPUtil;
import com.jaltetor.commonlib.utils.ThreadPool;
import com.jaltetor.commonlib.utils.TypeConversionUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.interfacz.IDownloadingListener;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.ui.ErrorPageActivity;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;
import com.jaltetor.upgradecore.utils.IgnoreVersionHelper;
import com.jaltetor.upgradecore.utils.InstalledApkChecker;

import java.io.File;

public class DownloadEngine {
    private final static String TAG = "DownLoadEngine";
    /**
     * Shared by all instances because it is static. hideDownloadingDialog sets it to null after
     * closing the dialog, so progress updates are dropped until something sets it again.
     */
    public static IDownloadingListener downloadingListener;
    /**
     * Bound to the main looper so that listener calls and toasts run on the UI thread, even though
     * startDownload's work and the download callbacks can arrive off it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Takes a fraction from 0 to 1 and scales it to a whole percentage for the listener; the int
     * cast truncates, so 0.375 becomes 37 and 0.999 becomes 99.
     */
    final void updateProgress(final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadingListener != null) {
                    downloadingListener.setProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * Does nothing unless the check was manual. The toast is posted to the main thread because
     * callers may run on download or pool threads, and the handler is recreated if it is null.
     */
    private void showDownloadErrorToast(final boolean fromManualCheck) {
        if (fromManualCheck) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_download_error));
                }
            });
        }
    }

    /**
     * Shown only for manual checks, when no network is available before a download starts; it is
     * posted to the main thread like the download error toast.
     */
    private void showRequestErrorToast(final boolean fromManualCheck) {
        if (fromManualCheck) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_download_request_error));
                }
            });
        }
    }


    /**
     * Only for manual checks with a non-null context, this opens the install dialog activity with
     * type 2. NEW_TASK lets a non-Activity context start it, and NO_HISTORY keeps it off the back
     * stack once the user leaves it.
     */
    private void openInstallDialog(Context context, UnityUpdateResponse unityUpdateResponse) {
        if (unityUpdateResponse.isFromManualCheck() && context != null) {
            Intent installIntent = new Intent(context, DialogAppInstallForUpdateActivity.class);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.putExtra("type", 2);
            installIntent.putExtra("unityUpdateResponse", unityUpdateResponse);
            context.startActivity(installIntent);
        }
    }

    /**
     * The first flag gates the page, and callers pass isFromManualCheck; startType is forwarded as
     * the "from" extra so the error page knows which start path failed.
     */
    final void openErrorPage(boolean from, Context context, UnityUpdateResponse unityUpdateResponse, int startType) {
        if (from && context != null) {
            Intent intent = new Intent(context, ErrorPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("unityUpdateResponse", unityUpdateResponse);
            intent.putExtra("from", startType);
            context.startActivity(intent);
        }

    }


    /**
     * Posted to the main thread so it can be called from download callbacks. After closing, the
     * listener is set to null, so a second call is a no-op until a new listener is set.
     */
    final void hideDownloadingDialog() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadingListener != null) {
                    downloadingListener.closeDownloadingDialog();
                    downloadingListener = null;
                }
            }
        });
    }

    /**
     * A null context or response reports a config error and stops. If the target APK is already
     * downloaded, a forced-install screen (type 5) opens when silent install is allowed and the
     * check was not manual; otherwise the file is installed directly and the upgrade is finished.
     * With nothing downloaded, a non-Wi-Fi network shows a tip dialog, while Wi-Fi starts a
     * download with from set to 3.
     */
    public void handleUpdate(Context context, UnityUpdateResponse unityUpdateResponse) {
        if (context == null || unityUpdateResponse == null) {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
            return;
        }
        if (InstalledApkChecker.hasDownloadedApk(unityUpdateResponse)) {
            boolean canInstallForce = isSilentInstallAllowed(unityUpdateResponse.getNetworkUpdateMethod());
            LogUtils.d(TAG, "target apk is reday and be installed " + canInstallForce + " isFromManualCheck" + unityUpdateResponse.isFromManualCheck());
            if (canInstallForce && !unityUpdateResponse.isFromManualCheck()) {
                Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("unityUpdateResponse", unityUpdateResponse);
                intent.putExtra("type", 5);
                intent.putExtra("disableBackKey", false);
                context.startActivity(intent);
                LogUtils.d(TAG, "target apk is reday and be installed Force");
                return;
            }
            File downloadedApkFile = InstalledApkChecker.getDownloadedApkFile(unityUpdateResponse);
            ApkInstallHelper.install(CommonUtil.getContext(), downloadedApkFile, unityUpdateResponse);
            LogUtils.d(TAG, "target apk is reday and be installed");
            CallBackHelper.onFinishUpgrade();
        } else {
            if (!NetStateUtils.isWifiNetwork(context.getApplicationContext())) {
                LogUtils.d(TAG, "there is not wifi");
                DialogManager.showInstallTipDialog(context, unityUpdateResponse);
            } else {
                startDownload(context, unityUpdateResponse, 3);
            }
        }
    }


    /**
     * The from value decides isContinue, which allows one retry of a failed download. Values 1 and
     * 3 allow it. Value 2 finishes at once if this user_version is already ignored; otherwise it
     * marks the version ignored and continues without a retry. Any other value continues without a
     * retry.
     */
    public void startDownload(final Context context, final UnityUpdateResponse response, final int from) {
        if (context == null || response == null) {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
            return;
        }
        LogUtils.d(TAG, "deal download,from is " + from);
        boolean isContinue;
        switch (from) {
            case 1: {
                isContinue = true;
                break;
            }
            case 2: {
                if (IgnoreVersionHelper.isVersionIgnored(response.getUser_version())) {
                    CallBackHelper.onFinishUpgrade();
                    return;
                } else {
                    IgnoreVersionHelper.setVersionIgnored(response.getUser_version(), true);
                    isContinue = false;
                }
                break;
            }
            case 3: {
                isContinue = true;
                break;
            }
            default: {
                isContinue = false;
            }
        }
        final boolean finalIsContinue = isContinue;
        // Runs on the shared thread pool because the OkDownload database access and the file
        // deletion below must stay off the main thread.
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // A default of 0 means any positive version clears old tasks the first time. For
                // example, with version "120" and nothing stored, all tasks are removed and 120 is
                // saved; a later call with "120" skips this block.
                int lastVersionCode = SPUtil.getValue("lastVersionCode", 0);
                if (TypeConversionUtil.parseInt(response.getVersion()) > lastVersionCode) {
                    OkDownload okDownload = OkDownload.getInstance();
                    // Restoring from the database first loads persisted tasks into OkDownload, so
                    // removeAll(true) removes them together with their downloaded files, not just
                    // the tasks held in memory.
                    OkDownload.restore(DownloadManager.getInstance().getAll());
                    okDownload.removeAll(true);
                    SPUtil.setValue("lastVersionCode", TypeConversionUtil.parseInt(response.getVersion()));
                    LogUtils.d(TAG, "clear okgo，version is " + response.getVersion() + " ,lastVersionCode is " + lastVersionCode);

                }
                // The diff path is taken only when the URL and both MD5 values are all non-empty;
                // if any one is missing, the full package is downloaded instead.
                if (TextUtils.isEmpty(response.getDiff_downurl())
                        || TextUtils.isEmpty(response.getDiff_file_md5())
                        || TextUtils.isEmpty(response.getDiff_check_merge_md5())) {
                    startFullDownload(context, response, finalIsContinue, from);
                } else {
                    startDiffDownload(context, response, finalIsContinue, from);
                }
            }
        });
    }


    /**
     * Returns its argument unchanged; every caller passes response.isFromManualCheck().
     */
    final boolean isManualRequest(boolean from) {
        return from;
    }


    /**
     * Also called from retry paths, so it checks the network, the diff fields and the URL scheme
     * again. Each failed check closes the downloading dialog and reports an error before
     * returning, and the download only starts once all checks pass.
     */
    final void startDiffDownload(final Context context, final UnityUpdateResponse response, final boolean isContinue, final int startFrom) {
        LogUtils.d(TAG, "start download diff package");
        final String downLoadUrl = response.getDiff_downurl();
        final String fileMd5 = response.getDiff_file_md5();
        final String diff_check_merge_md5 = response.getDiff_check_merge_md5();
        // With no network, a manual check gets a request-error toast, and the failure is recorded
        // as a diff download result.
        if (!NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
            LogUtils.e(TAG, "download net error");
            hideDownloadingDialog();
            showRequestErrorToast(response.isFromManualCheck());
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.netErrorCode, "网络错误");
            StaticsEngine.onDownloadResult(response, true, false, "internetunavailable");
            return;
        }
        if (TextUtils.isEmpty(downLoadUrl) || TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(diff_check_merge_md5)) {
            LogUtils.e(TAG, "download url or md5 error");
            hideDownloadingDialog();
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.downloadParamErrorCode, "url或者md5错误");
            return;
        }
        // Only http and https URLs are accepted; any other scheme is reported as a parameter error
        // and counted by StaticsEngine.onUrlError.
        if (!(downLoadUrl.startsWith("http://") || downLoadUrl.startsWith("https://"))) {
            LogUtils.e(TAG, "download url error, need http or https");
            hideDownloadingDialog();
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.downloadParamErrorCode, "url或者md5错误");
            StaticsEngine.onUrlError();
            return;
        }
        openInstallDialog(context, response);
        StaticsEngine.onDownloadStart(response, true);
        UpdateNetHelper.downloadDexUpdate(downLoadUrl, fileMd5, new DiffDownloadCallback(this, response, context, startFrom, isContinue, fileMd5));
    }

    /**
     * Static nested class that keeps the engine, the response and the retry state it needs. It
     * receives the expected file MD5 so it can verify the downloaded diff and later store the
     * merged APK path under that key.
     */
    private static class DiffDownloadCallback extends updatecallback.DownloadCallback {
        private final DownloadEngine engine;
        private final UnityUpdateResponse response;
        private final Context context;
        private final int from;
        private final boolean isContinue;
        private final String fileMd5;

        DiffDownloadCallback(DownloadEngine engine, UnityUpdateResponse response, Context context, int from, boolean isContinue, String fileMd5) {
            this.engine = engine;
            this.response = response;
            this.context = context;
            this.from = from;
            this.isContinue = isContinue;
            this.fileMd5 = fileMd5;
        }

        /**
         * When the merge fails, the failure is handed to chooseDownloadMode. On success the
         * downloading dialog is closed, and the merged APK path is saved in SPUtil keyed by the
         * diff file MD5. For from 1 or 2 the upgrade dialog is dispatched; otherwise the merged
         * APK is installed and the upgrade finished.
         */
        private static class MergeCallback implements MergeEngine.MergeListener {
            private final DiffDownloadCallback diffCallback;

            MergeCallback(DiffDownloadCallback diffCallback) {
                this.diffCallback = diffCallback;
            }

            @Override
            public void onMergeFailed() {
                LogUtils.d(TAG, "merge faild");
                diffCallback.engine.chooseDownloadMode(diffCallback.context, diffCallback.response, diffCallback.from);
            }

            @Override
            public void onMergeSuccess(File mergeApk) {
                diffCallback.engine.hideDownloadingDialog();
                SPUtil.setValue(diffCallback.fileMd5, mergeApk.getAbsolutePath());
                if (diffCallback.from == 1 || diffCallback.from == 2) {
                    LogUtils.d(TAG, "merge dex finish,  show dialog");
                    DialogManager.dispatchUpgrade(diffCallback.context, diffCallback.response, 1);
                } else {
                    LogUtils.d(TAG, "merge dex finish, start install");
                    ApkInstallHelper.install(CommonUtil.getContext(), mergeApk, diffCallback.response);
                    CallBackHelper.onFinishUpgrade();
                }
            }
        }

        @Override
        public void onProgress(Progress progress) {
            super.onProgress(progress);
            // Progress reaches the listener only for manual checks; automatic downloads run with
            // no visible progress.
            if (engine.isManualRequest(response.isFromManualCheck())) {
                engine.updateProgress(progress.fraction);
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            handleDownloadFinished(file, progress);
        }

        /**
         * For a manual check, the dialog is closed and the error page shown. For an automatic
         * check, the diff download is retried once, passing false so a second failure cannot retry
         * again, and after that chooseDownloadMode decides whether to fall back to a full
         * download.
         */
        @Override
        public void onError(Progress progress) {
            LogUtils.e(TAG, "download dex is error");
            StaticsEngine.onDownloadResult(response, true, false, "requestfailed");
            if (engine.isManualRequest(response.isFromManualCheck())) {
                engine.hideDownloadingDialog();
                engine.openErrorPage(response.isFromManualCheck(), context, response, from);
            } else {
                if (isContinue) {
                    engine.startDiffDownload(context, response, false, from);
                } else {
                    engine.chooseDownloadMode(context, response, from);
                }
            }
        }

        /**
         * A missing file and an MD5 mismatch take the same path: retry once if allowed, otherwise
         * call chooseDownloadMode. Only a file whose MD5 matches, ignoring case, is passed to
         * MergeEngine together with the expected merge MD5 and the new channel.
         */
        @Override
        public void handleDownloadFinished(File file, Progress progress) {
            if (file != null && file.exists()) {
                LogUtils.d(TAG, "download dex finished, file is exist");
                StaticsEngine.onDownloadResult(response, true, true, "");
                String downloadedMd5 = MD5.getFileMd5(file);
                if (fileMd5.equalsIgnoreCase(downloadedMd5)) {
                    LogUtils.d(TAG, "download dex finished,and detection pass");
                    StaticsEngine.onMd5CheckResult(response, true, true);
                    MergeEngine.mergeDiffInBackground(file, response.getDiff_check_merge_md5(), response.getNew_channel(), new MergeCallback(this));
                } else {
                    LogUtils.d(TAG, "download dex finished,and detection failed");
                    StaticsEngine.onVerifyFailed(response, "checkmd5");
                    StaticsEngine.onMd5CheckResult(response, true, false);
                    if (isContinue) {
                        engine.startDiffDownload(context, response, false, from);
                    } else {
                        engine.chooseDownloadMode(context, response, from);
                    }
                }
            } else {
                LogUtils.d(TAG, "download dex finished, file is not exist");
                StaticsEngine.onDownloadResult(response, true, false, "fileempty");
                if (isContinue) {
                    engine.startDiffDownload(context, response, false, from);
                } else {
                    engine.chooseDownloadMode(context, response, from);
                }
            }

        }

    }

    /**
     * For from 3 or 1 the full package downloads with one retry, and for from 4 without one. For
     * any other from, a diff_g_ceil of 0 means there is no limit and the full download runs. A
     * non-zero ceiling allows it only if the diff size plus the full size fits within the ceiling.
     * For example, a ceiling of 50, a 10,000,000-byte diff and a full size of "45000000" total
     * 55,000,000, which is above 50,000,000. The dialog is then closed and the upgrade finished
     * without a full download.
     */
    final void chooseDownloadMode(final Context context, final UnityUpdateResponse response, int from) {
        if (response != null) {
            if (from == 3 || from == 1) {
                startFullDownload(context, response, true, from);
            } else if (from == 4) {
                startFullDownload(context, response, false, from);
            } else {
                if (response.getDiff_g_ceil() == 0) {
                    startFullDownload(context, response, false, from);
                } else {
                    // total size of diff and full package, limit given in MB
                    if ((response.getDiff_filesize() + Long.valueOf(response.getFilesize())) <= response.getDiff_g_ceil() * 1000 * 1000) {
                        startFullDownload(context, response, false, from);
                    } else {
                        hideDownloadingDialog();
                        CallBackHelper.onFinishUpgrade();
                    }
                }
            }
        } else {
            hideDownloadingDialog();
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
        }
    }


    /**
     * Runs the same network, field and scheme checks as the diff path, but on getDownurl and
     * getMd5. The callback retries once when isContinue is true, and a retry passes false so it
     * runs at most twice.
     */
    private void startFullDownload(final Context context, final UnityUpdateResponse response, final boolean isContinue, final int from) {
        LogUtils.d(TAG, "start download full package");
        final String downLoadUrl = response.getDownurl();
        final String md5 = response.getMd5();
        if (!NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
            LogUtils.e(TAG, "download net error");
            hideDownloadingDialog();
            showRequestErrorToast(response.isFromManualCheck());
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.netErrorCode, "网络错误");
            StaticsEngine.onDownloadResult(response, true, false, "internetunavailable");
            return;
        }
        if (TextUtils.isEmpty(downLoadUrl) || TextUtils.isEmpty(md5)) {
            LogUtils.e(TAG, "download url or md5 error");
            hideDownloadingDialog();
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.downloadParamErrorCode, "url或者md5错误");
            return;
        }
        if (!(downLoadUrl.startsWith("http://") || downLoadUrl.startsWith("https://"))) {
            LogUtils.e(TAG, "download url error, need http or https");
            hideDownloadingDialog();
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.downloadParamErrorCode, "url或者md5错误");
            StaticsEngine.onUrlError();
            return;
        }
        StaticsEngine.onDownloadStart(response, false);
        openInstallDialog(context, response);
        // The anonymous callback captures the method's final parameters, so a retry inside it
        // calls startFullDownload again with the same context, response and from.
        UpdateNetHelper.downloadFullUpdate(downLoadUrl, md5, new updatecallback.DownloadCallback() {

            @Override
            public void onProgress(Progress progress) {
                LogUtils.e(TAG, "downloading" + progress.fraction);
                if (isManualRequest(response.isFromManualCheck())) {
                    updateProgress(progress.fraction);
                }
            }


            // A manual check shows the error page. An automatic check retries once, and after that
            // closes the dialog and reports a download error to CallBackHelper.
            @Override
            public void onError(Progress progress) {
                LogUtils.e(TAG, "download full is error");
                StaticsEngine.onDownloadResult(response, false, false, "requestfailed");
                if (isManualRequest(response.isFromManualCheck())) {
                    hideDownloadingDialog();
                    openErrorPage(response.isFromManualCheck(), context, response, from);
                } else {
                    if (isContinue) {
                        startFullDownload(context, response, false, from);
                    } else {
                        hideDownloadingDialog();
                        showDownloadErrorToast(response.isFromManualCheck());
                        CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.downloadErrorCode, "下载新包失败");
                    }
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                handleDownloadFinished(file, progress);
            }

            // After an MD5 match, MergeEngine writes the channel into the package and returns a
            // new file, which is used for the install from then on. Its path is stored in SPUtil
            // keyed by the expected MD5. If no usable file comes back, a channel-write error is
            // reported.
            @Override
            public void handleDownloadFinished(File file, Progress progress) {
                if (file != null && file.exists()) {
                    LogUtils.d(TAG, "download full finished, file is exist");
                    StaticsEngine.onDownloadResult(response, false, true, "");
                    String downloadedMd5 = MD5.getFileMd5(file);
                    if (md5.equalsIgnoreCase(downloadedMd5)) {
                        LogUtils.d(TAG, "download full finished,and detection pass");
                        StaticsEngine.onMd5CheckResult(response, false, true);
                        File file2 = MergeEngine.writeChannelToFullPackage(file, response.getNew_channel());
                        if (file2 != null && file2.exists()) {
                            SPUtil.setValue(md5, file2.getAbsolutePath());
                            Log.i(TAG, "onFinish: " + from);
                            // For from 1 or 2 the dialog is closed before dispatching the upgrade
                            // dialog, and the method returns, so the later hideDownloadingDialog
                            // call is not reached.
                            if (from == 1 || from == 2) {
                                LogUtils.d(TAG, "download full finish, show dialog");
                                hideDownloadingDialog();
                                DialogManager.dispatchUpgrade(context, response, 1);
                                return;
                            } else {
                                // Uses the same rule as handleUpdate: a forced-install screen
                                // opens only if the network and update method allow silent install
                                // and the check was not manual; otherwise the APK is installed
                                // directly.
                                boolean canInstallForce = isSilentInstallAllowed(response.getNetworkUpdateMethod());
                                if (canInstallForce && !response.isFromManualCheck()) {
                                    Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("unityUpdateResponse", response);
                                    intent.putExtra("type", 5);
                                    intent.putExtra("disableBackKey", false);
                                    context.startActivity(intent);
                                    LogUtils.d(TAG, "target apk is reday and be installed Force");
                                    return;
                                } else {
                                    LogUtils.d(TAG, "download full finish,start install");
                                    ApkInstallHelper.install(CommonUtil.getContext(), file2, response);
                                    CallBackHelper.onFinishUpgrade();
                                }

                            }
                        } else {
                            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.writeChannelInfoErrorCode, "写入渠道信息失败");
                        }
                        // Reached after a direct install or a channel-write failure, so the
                        // downloading dialog is closed in both cases.
                        hideDownloadingDialog();
                    } else {
                        LogUtils.d(TAG, "download full finished,and detection failed");
                        StaticsEngine.onVerifyFailed(response, "checkmd5");
                        StaticsEngine.onMd5CheckResult(response, false, false);
                        // An MD5 mismatch downloads the whole package again once. If it fails
                        // again, an MD5 error is reported instead of a download error.
                        if (isContinue) {
                            startFullDownload(context, response, false, from);
                        } else {
                            hideDownloadingDialog();
                            showDownloadErrorToast(response.isFromManualCheck());
                            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.md5IllegalErrorCode, "md5校验失败");
                        }
                    }
                } else {
                    LogUtils.d(TAG, "download dex finished, file is not exist");
                    StaticsEngine.onDownloadResult(response, false, false, "fileempty");
                    if (isContinue) {
                        startFullDownload(context, response, false, from);
                    } else {
                        hideDownloadingDialog();
                        showDownloadErrorToast(response.isFromManualCheck());
                        CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.downloadErrorCode, "下载新包失败");
                    }
                }
            }
        });
    }

    /**
     * On Wi-Fi, methods 2 and 4 allow silent install; on any other network only 4 does. For
     * example, method 2 on a mobile network returns false, and method 4 returns true on any
     * network.
     */
    public static boolean isSilentInstallAllowed(final int updateMethod) {
        return "wifi".equals(NetStateUtils.getNetworkType()) ? updateMethod == 2
                || updateMethod == 4 : updateMethod == 4;
    }
}
