/*
 * Shows a loading spinner in the host activity while an update check runs, and closes when the
 * check reports back. onCreate finishes the activity at once if there is no config or no loading
 * maker. Otherwise it binds and starts the spinner, then either finishes immediately when
 * UpdateEngineImpl.updateState is nonzero or registers itself as the static
 * UpdateEngineImpl.callbackListener. onFinish stops the spinner and finishes the activity, and
 * onDestory unregisters and destroys the maker.
 */
package com.jaltetor.upgradecore.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jaltetor.commonlib.interfacz.ILoadingDialogMaker;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.interfacz.ICheckListener;
import com.jaltetor.upgradecore.interfacz.IUpdateDialog;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.UpdateEngineImpl;

/**
 * @Description 加载中弹窗
 */
public class LoadingDialogImpl implements ICheckListener, IUpdateDialog {

  private static final String TAG = "LoadingDialogImpl";
  private ILoadingDialogMaker mLoadingDialogMaker;
  private Activity mActivity;

  @Override
  public void onCreate(DialogAppInstallForUpdateActivity activity) {
    this.mActivity = activity;
    if (UpgradeManager.getUpgradeConfig() == null) {
      this.mActivity.finish();
      return;
    }

    mLoadingDialogMaker = UpgradeManager.getUpgradeConfig().getLoadingDialogMaker();
    if (mLoadingDialogMaker != null) {
      FrameLayout contentView = (FrameLayout) LayoutInflater.from(activity).inflate
          (mLoadingDialogMaker.getContentViewId(), activity.rootLayout);
      mLoadingDialogMaker.bindContentView(contentView);
      LogUtils.d(TAG, "start loading");
      mLoadingDialogMaker.startLoading();
      // A nonzero state means no callback will be awaited: the listener is cleared and the
      // activity closes right after the spinner starts.
      if (UpdateEngineImpl.updateState != 0){
        UpdateEngineImpl.callbackListener = null;
        activity.finish();
      } else {
        UpdateEngineImpl.callbackListener = this;
      }
    } else {
      this.mActivity.finish();
    }
  }

  @Override
  public void onFinish() {
    // Stopping the spinner comes before finish; the isFinishing check keeps a repeated callback
    // from finishing twice.
    if (mLoadingDialogMaker != null) {
      mLoadingDialogMaker.stopLoading();
    }

    LogUtils.d(TAG, "dismiss");
    if (mActivity != null && !mActivity.isFinishing()) {
      LogUtils.d(TAG, "finish");
      mActivity.finish();
    }
  }

  @Override
  public void onClick(DialogAppInstallForUpdateActivity activity, View view) {
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  public void onDestory(DialogAppInstallForUpdateActivity activity) {
    // Clearing the static listener stops a late onFinish from touching a destroyed activity.
    UpdateEngineImpl.callbackListener = null;
    if (mLoadingDialogMaker != null) {
      mLoadingDialogMaker.destory();
      LogUtils.d(TAG, "unbind parent");
    }
  }

  @Override
  public void dismiss() {

  }
}
