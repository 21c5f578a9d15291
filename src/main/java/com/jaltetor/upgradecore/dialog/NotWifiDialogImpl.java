/*
 * Asks the user whether to download an update over a non-WiFi network. onCreate reads the update
 * response from the intent and takes the not-WiFi maker from the config; a missing config or maker
 * reports error 603 and finishes. It binds the layout, with a background colour from the response
 * when the default maker is used, and sets the activity as click listener on both buttons. onClick
 * tells the buttons apart by view id: confirm starts the download, while cancel or back runs
 * cancelUpGrade. Both buttons log statistics tagged with the network type and target version.
 */
package com.jaltetor.upgradecore.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.INotWifiDialogMaker;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.interfacz.IUpdateDialog;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.statistics.UpgradeStatistics;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.CallBackHelper;
import com.jaltetor.upgradecore.update.DownloadEngine;
import com.jaltetor.upgradecore.utils.ColorParser;
import com.jaltetor.upgradecore.utils.UpgradeStateHelper;
import com.jaltetor.upgradeui.widget.dialog.DefaultNotWifiDialogMaker;

import java.util.HashMap;

/**
 * @Description 非WiFi网络下载提示弹窗
 */
public class NotWifiDialogImpl implements IUpdateDialog {

  private static final String TAG = "NotWifiDialogImpl";
  private INotWifiDialogMaker mNotWifiDialogMaker;

  private TextView mPositiveButton;
  private View mNegativeButton;

  private Activity mActivity;
  private UnityUpdateResponse mUnityUpdateResponse;

  /**
   * Requires mUnityUpdateResponse to be non-null, since its manual-check flag is read.
   */
  private void cancelUpGrade() {
    Context applicationContext = CommonUtil.getContext();
    UpgradeStatistics.onEvent(applicationContext,
        "app_upgrade_show_g_download_failure_warning_cancel");

    // Upgrade state is reset only for automatic checks; a manual check keeps its state.
    if (!mUnityUpdateResponse.isFromManualCheck()) {
      UpgradeStateHelper.resetState();
    }

    // The dismiss callback reports false, meaning declined, before the overall upgrade-finished
    // callback.
    CallBackHelper.onWifiDialogDismiss(false);
    CallBackHelper.onFinishUpgrade();
  }

  @Override
  public void dismiss() {

  }

  @Override
  public void onCreate(final DialogAppInstallForUpdateActivity activity) {
    mActivity = activity;
    // Unlike the other dialogs, the activity must be non-null here because getIntent is called
    // directly.
    mUnityUpdateResponse = (UnityUpdateResponse) activity.getIntent()
        .getSerializableExtra("unityUpdateResponse");
    if (UpgradeManager.getUpgradeConfig() != null) {
      mNotWifiDialogMaker = UpgradeManager.getUpgradeConfig().getNotWifiDialogMaker();
      if (mNotWifiDialogMaker != null) {
        if (mUnityUpdateResponse != null
                && mNotWifiDialogMaker instanceof DefaultNotWifiDialogMaker) {
          int backgroundColor = ColorParser.parseColor(mUnityUpdateResponse.getPopup_control_color());
          DefaultNotWifiDialogMaker notWifiDialogMaker = (DefaultNotWifiDialogMaker)
                  mNotWifiDialogMaker;
          notWifiDialogMaker.setCustomStyle(backgroundColor);
        }
        FrameLayout contentView = (FrameLayout) LayoutInflater.from(activity).inflate(
            mNotWifiDialogMaker.getContentViewId(),
            activity.rootLayout);
        mNotWifiDialogMaker.bindContentView(contentView);
        mPositiveButton = mNotWifiDialogMaker.getConfirmView();
        if (mPositiveButton != null) {
          // The activity, not this object, is the click listener, so clicks reach onClick below
          // with that activity and view.
          mPositiveButton.setOnClickListener(activity);
        }
        mNegativeButton = mNotWifiDialogMaker.getCancelView();
        if (mNegativeButton != null) {
          mNegativeButton.setOnClickListener(activity);
        }
      } else {
        CallBackHelper
            .onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode,
                UpdateConstant.ErrorCode.configErrorString);
        activity.finish();
      }
    } else {
      CallBackHelper
          .onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode,
              UpdateConstant.ErrorCode.configErrorString);
      activity.finish();
    }
  }

  @Override
  public void onClick(DialogAppInstallForUpdateActivity activity, View view) {
    HashMap<String, String> dataMap = new HashMap<String, String>();
    // Every event from this dialog is tagged with network type "G"; version fields are added only
    // when a response exists.
    dataMap.put("netType", "G");
    if (mUnityUpdateResponse != null) {
      dataMap.put("tarVersionCode", mUnityUpdateResponse.getVersion());
      dataMap.put("tarVersionName", mUnityUpdateResponse.getUser_version());
    }
    int id = view.getId();
    Context applicationContext = CommonUtil.getContext();
    // Each branch checks that its button exists, so a maker without a cancel or confirm view never
    // matches.
    if (mNegativeButton != null && id == mNegativeButton.getId()) {
      UpgradeStatistics.onEventWithParams(applicationContext, "warningcancel", "downloadfail", dataMap);
      cancelUpGrade();
      activity.finish();
      // The cancel path finishes the activity before reporting the dialog action.
      StaticsEngine.reportDialogAction(true, "clickcancel");
    } else if (mPositiveButton != null && id == mPositiveButton.getId()) {
      UpgradeStatistics.onEventWithParams(applicationContext, "warningclick", "downloadfail", dataMap);
      UpgradeStatistics.onEvent(applicationContext,
          "app_upgrade_show_g_download_failure_warning_click");
      CallBackHelper.onWifiDialogDismiss(true);
      // The download is started with the stored activity before finishing, and the dismiss
      // callback reports true, meaning accepted.
      new DownloadEngine().startDownload(mActivity, mUnityUpdateResponse, 4);
      activity.finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Back runs the same cancel callbacks as the negative button, but it neither finishes the
    // activity nor reports the dialog action here.
    cancelUpGrade();
  }

  @Override
  public void onDestory(DialogAppInstallForUpdateActivity activity) {
    // Only the maker is released; the buttons were inflated into the activity's layout and go away
    // with it.
    if (mNotWifiDialogMaker != null) {
      mNotWifiDialogMaker.destory();
      LogUtils.d(TAG, "unbind parent");
    }
  }
}
