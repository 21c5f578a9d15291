/*
 * Shows a download progress dialog inside the host activity and receives progress from the
 * download side. onCreate reads the update response from the intent and asks the configured maker
 * for the layout. It tints the default maker with colours from the response, binds the views, and
 * then registers itself in the static DownloadEngine.downloadingListener. Progress calls update
 * the bar and percent text. Confirm, back, activity destroy and closeDownloadingDialog all end in
 * closeDialog, which unregisters, destroys the maker and finishes the activity.
 */
package com.jaltetor.upgradecore.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetor.commonlib.interfacz.IDownloadingDialogMaker;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.interfacz.IDownloadingListener;
import com.jaltetor.upgradecore.interfacz.IUpdateDialog;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.DownloadEngine;
import com.jaltetor.upgradecore.utils.ColorParser;
import com.jaltetor.upgradeui.widget.dialog.DefaultDownloadingDialogMaker;

/**
 * @Description 下载中弹窗
 */
public class DownloadingDialogImpl implements IDownloadingListener, IUpdateDialog {

  private static final String TAG = "DownloadingDialogImpl";
  ProgressBar mProgressBar;
  TextView mProgressText;
  TextView mConfirm;
  IDownloadingDialogMaker mDownloadingDialogMaker;
  UnityUpdateResponse mUnityUpdateResponse;
  Activity mActivity;

  private void closeDialog() {
    // The static listener is cleared first so download progress stops reaching views that are
    // being torn down.
    DownloadEngine.downloadingListener = null;
    if (mDownloadingDialogMaker != null) {
      mDownloadingDialogMaker.destory();
    }

    // mActivity is nulled after finish, so the later onDestory call into closeDialog skips
    // finishing again.
    if (mActivity != null && !mActivity.isFinishing()) {
      mActivity.finish();
      mActivity = null;
    }

    LogUtils.d(TAG, "dismiss");
  }

  @Override
  public void dismiss() {

  }

  @Override
  public void onCreate(final DialogAppInstallForUpdateActivity activity) {
    // A null activity or intent leaves the response null, which skips the custom colours below.
    Intent intent = activity == null ? null : activity.getIntent();
    if (intent != null) {
      mUnityUpdateResponse = (UnityUpdateResponse) intent
          .getSerializableExtra("unityUpdateResponse");
    }
    // Without a config nothing is inflated and no listener is registered, so setProgress calls are
    // ignored.
    if (UpgradeManager.getUpgradeConfig() == null) {
      return;
    }
    mDownloadingDialogMaker = UpgradeManager.getUpgradeConfig().getDownloadingDialogMaker();
    mActivity = activity;

    if (mDownloadingDialogMaker != null) {
      // Only the default maker gets colours from the response; a custom maker keeps its own
      // styling.
      if (mUnityUpdateResponse != null
              && mDownloadingDialogMaker instanceof DefaultDownloadingDialogMaker) {
        int backgroundColor = ColorParser.parseColor(mUnityUpdateResponse.getPopup_control_color());
        int progressBackgroundColor = ColorParser.parseColor(mUnityUpdateResponse
                .getPopup_progress_bar_color());
        DefaultDownloadingDialogMaker defaultDownloadingDialogMaker = (DefaultDownloadingDialogMaker)
                mDownloadingDialogMaker;
        defaultDownloadingDialogMaker.setCustomStyle(backgroundColor, progressBackgroundColor);
      }
      // Because a root is supplied, inflate attaches the layout to rootLayout and returns
      // rootLayout itself. That is why rootLayout must be a FrameLayout for this cast.
      FrameLayout contentView = (FrameLayout) LayoutInflater.from(activity).inflate
          (mDownloadingDialogMaker.getContentViewId(), activity.rootLayout);
      mDownloadingDialogMaker.bindContentView(contentView);
      LogUtils.d(TAG, "start loading");
      // The confirm view must be non-null, because a click listener is set on it right away.
      mConfirm = mDownloadingDialogMaker.getConfirmView();
      mProgressText = mDownloadingDialogMaker.getDownloadTextView();
      mProgressBar = mDownloadingDialogMaker.getDownloadProgressView();
      mConfirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          closeDialog();

        }
      });
      // Registration happens only after the views are bound, so the first progress callback finds
      // them ready.
      DownloadEngine.downloadingListener = this;
      setProgress(0);
    }
  }

  @Override
  public void onClick(DialogAppInstallForUpdateActivity activity, View view) {
  }

  @Override
  public void onBackPressed() {
    closeDialog();
  }

  @Override
  public void onDestory(DialogAppInstallForUpdateActivity activity) {
    closeDialog();
  }

  @Override
  public void setProgress(int progress) {
    // Calls before onCreate has bound the views are dropped. For example, setProgress(42) sets the
    // bar to 42 and the text to "42%".
    if (mProgressBar == null) {
      return;
    }
    if (mProgressBar != null) {
      mProgressBar.setProgress(progress);
      mProgressText.setText(progress + "%");
    }
  }

  @Override
  public void closeDownloadingDialog() {
    closeDialog();
  }
}
