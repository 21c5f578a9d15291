/*
 * Shows a forced-install countdown inside DialogAppInstallForUpdateActivity for the response
 * passed in the intent. onCreate reads the extras, styles and inflates the configured maker's
 * layout, and starts a three-second timer. When the timer ends, it installs the downloaded package
 * if its file exists and closes the activity. Cancelling through the cancel view or back key stops
 * the timer and reports the dismissal. The response, maker, timer and back-key flag set in
 * onCreate are shared by the click, back, cancel and destroy handlers.
 */
package com.jaltetor.upgradecore.dialog;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IForcedInstallationTipDialogMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.interfacz.IUpdateDialog;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.CallBackHelper;
import com.jaltetor.upgradecore.update.DialogClickCallBackHelper;
import com.jaltetor.upgradecore.update.ApkInstallHelper;
import com.jaltetor.upgradecore.utils.UpgradeStateHelper;
import com.jaltetor.upgradecore.utils.InstalledApkChecker;
import com.jaltetor.upgradecore.utils.ColorParser;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogForcedInstallationTipMaker;
import com.jaltetor.upgradeui.widget.theme.RedUpgradeDialogForcedInstallationTipMaker;

import java.io.File;

public class UpdateDialogForceInstallationTipImpl implements IUpdateDialog {

    private static final String TAG = "UpdateDialogImpl";

    /**
     * Supplies every view used here; it stays null unless onCreate found an upgrade config with a
     * maker.
     */
    private IForcedInstallationTipDialogMaker mUpgradeDialogMaker;

    private UnityUpdateResponse mUnityUpdateResponse;

    private View mCancelBtn;
    private LinearLayout controlUpdateDetail;

    private CountDownTimer timer;

    /**
     * Set from the launcher's extra or forced by update_level 2. It hides the cancel view and is
     * passed to each dialog statistic.
     */
    private boolean disableBackKey;

    @Override
    public void onCreate(DialogAppInstallForUpdateActivity activity) {
        Intent intent = activity.getIntent();
        // Without an intent the response stays null, and onCreate falls through to the
        // config-error path.
        if (intent != null) {
            mUnityUpdateResponse = (UnityUpdateResponse) intent.getSerializableExtra("unityUpdateResponse");
            disableBackKey = intent.getBooleanExtra("disableBackKey", false);
        }
        if (UpgradeManager.getUpgradeConfig() != null) {
            mUpgradeDialogMaker = UpgradeManager.getUpgradeConfig().getForcedInstallationTipDialogMaker();
            if (mUpgradeDialogMaker != null) {
                if (mUnityUpdateResponse != null) {
                    // The flag can only be raised here, never cleared: an extra of true stays true
                    // at any level.
                    if(!disableBackKey){
                        disableBackKey = mUnityUpdateResponse.getUpdate_level() == 2;
                    }
                    // 自定义样式支持
                    if (mUpgradeDialogMaker instanceof DefaultUpgradeDialogForcedInstallationTipMaker) {
                        ((DefaultUpgradeDialogForcedInstallationTipMaker) mUpgradeDialogMaker).setCustomStyle(
                                mUnityUpdateResponse.getPopup_background(),
                                ColorParser.parseColor(mUnityUpdateResponse.getPopup_version_color()),
                                ColorParser.parseColor(mUnityUpdateResponse.getPopup_control_color()),
                                ColorParser.parseColor(mUnityUpdateResponse.getPopup_progress_bar_color()));
                    } else if (mUpgradeDialogMaker instanceof RedUpgradeDialogForcedInstallationTipMaker) {
                        ((RedUpgradeDialogForcedInstallationTipMaker) mUpgradeDialogMaker).setCustomStyle(
                                mUnityUpdateResponse.getPopup_background(),
                                ColorParser.parseColor(mUnityUpdateResponse.getPopup_version_color()),
                                ColorParser.parseColor(mUnityUpdateResponse.getPopup_control_color()),
                                ColorParser.parseColor(mUnityUpdateResponse.getPopup_progress_bar_color()));
                    }
                    LayoutInflater layoutInflater = LayoutInflater.from(activity);
                    // With a non-null root, inflate attaches the layout to activity.rootLayout and
                    // returns that root. So rootView is the activity's own container, and the cast
                    // needs it to be a FrameLayout.
                    FrameLayout rootView = (FrameLayout) layoutInflater.inflate(mUpgradeDialogMaker.getContentViewId(), activity.rootLayout);
                    mUpgradeDialogMaker.bindContentView(rootView);

                    TextView tvVersionTitle = mUpgradeDialogMaker.getVersionTiTleView();
                    if (tvVersionTitle != null) {
                        tvVersionTitle.setText(
                                activity.getString(R.string.update2345_update_title_text, mUnityUpdateResponse.getUser_version()));
                    }

                    // A repeated onCreate on the same instance stops the earlier countdown, so
                    // only one timer can start an install.
                    if(timer != null){
                        timer.cancel();
                    }

                    // 倒计时结束后自动安装
                    timer = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            ProgressBar progressBar = mUpgradeDialogMaker.getProgressBarView();
                            // Seconds left is rounded down: 2500 ms left gives 2, and the bar
                            // shows 100 - 33 * 2 = 34. The bar rises in steps of 33 as the
                            // countdown runs.
                            int secondsLeft = (int) (millisUntilFinished / 1000);
                            if(progressBar != null){
                                progressBar.setProgress((int) (100 -  33 * secondsLeft));
                            }
                        }

                        @Override
                        public void onFinish() {
                            // The install runs only when the response and its downloaded file
                            // exist; otherwise the activity just closes, with no finish callback.
                            if(mUnityUpdateResponse != null){
                                File file = InstalledApkChecker.getDownloadedApkFile(mUnityUpdateResponse);
                                if (file.exists()){
                                    ApkInstallHelper.install(CommonUtil.getContext(), file, mUnityUpdateResponse);
                                    CallBackHelper.onFinishUpgrade();
                                }
                            }
                            // Runs in every case, so the screen closes when the countdown ends
                            // whether or not an install started.
                            activity.finish();
                        }
                    };
                    timer.start();

                    TextView detailsView = mUpgradeDialogMaker.getContentView();
                    if (detailsView != null) {
                        detailsView.setText(mUnityUpdateResponse.getUpdatelog());
                        detailsView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    }

                    controlUpdateDetail = mUpgradeDialogMaker.getControlUpdateDetail();
                    // The activity is the listener, and onClick below matches the clicked view by
                    // id to toggle the update log.
                    controlUpdateDetail.setOnClickListener(activity);

                    mCancelBtn = mUpgradeDialogMaker.getCancelView();
                    if (mCancelBtn != null) {
                        mCancelBtn.setOnClickListener(activity);
                        // With the back key disabled the cancel view is removed, leaving no
                        // on-screen way to stop the automatic install.
                        if (disableBackKey) {
                            mCancelBtn.setVisibility(View.GONE);
                        }
                    }
                    //打点升级窗口展现
                    StaticsEngine.reportDialogShow(disableBackKey, mUnityUpdateResponse);
                    // Success returns here. A missing config, maker or response instead ends in
                    // the config-error callback and finish below.
                    return;
                }
            }
        }
        CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
        activity.finish();
    }

    @Override
    public void onClick(DialogAppInstallForUpdateActivity activity, View v) {
        final int id = v.getId();
        // Views are told apart only by id, so the cancel view and the detail toggle need distinct
        // ids.
        if (null != mCancelBtn && id == mCancelBtn.getId()) {
            cancelUpGrade();
            // The cancel view finishes the activity here; onBackPressed runs the same cancel logic
            // without calling finish.
            activity.finish();
        } else if (null != controlUpdateDetail && id == controlUpdateDetail.getId()) {
            if (mUpgradeDialogMaker.isShowUpdateLog()) {
                mUpgradeDialogMaker.hideDetailsView();
            } else {
                mUpgradeDialogMaker.showDetailsView();
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelUpGrade();
    }


    private void install(){
    }

    /**
     * Stopping the timer first keeps the auto-install from firing after a cancel. It then reports
     * click type 2, and calls either the click-callback helper or, for passive checks only,
     * records a cancel. Next comes the dismiss callback with the apk-ready tag. onFinishUpgrade
     * runs even when the response is null.
     */
    private void cancelUpGrade() {
        if (mUnityUpdateResponse != null) {
            timer.cancel();
            //打点弹窗关闭
            StaticsEngine.reportDialogClick(disableBackKey, mUnityUpdateResponse, 2);

            //是否执行大行为类打点判断
            if (isOpenDialogClickCallBackSwitch()) {
                DialogClickCallBackHelper.clickDialogClose();
            } else {
                if (!mUnityUpdateResponse.isFromManualCheck()) {
                    UpgradeStateHelper.recordDialogCancel();
                }
            }
            CallBackHelper.onUpdateDialogDismiss(false, mUnityUpdateResponse.isTagApkReady());
        }
        CallBackHelper.onFinishUpgrade();
    }

    @Override
    public void dismiss() {

    }

    /**
     * 是否开启大行为点击回调
     *
     * @return boolean
     */
    private boolean isOpenDialogClickCallBackSwitch() {
        //是否开启弹窗回调
        return mUnityUpdateResponse.getIs_download_return() == 1
                && !mUnityUpdateResponse.isTagApkReady();
    }

    @Override
    public void onDestory(DialogAppInstallForUpdateActivity activity) {
        // Releases the maker when the activity is destroyed; nothing happens if onCreate never
        // obtained one.
        if (mUpgradeDialogMaker != null) {
            mUpgradeDialogMaker.destory();
            LogUtils.d(TAG, "unbind parent");
        }
    }
}
