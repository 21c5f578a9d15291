/*
 * Drives the update prompt shown inside DialogAppInstallForUpdateActivity. onCreate reads the
 * serialized update response and the disableBackKey flag from the activity's intent, fills the
 * layout supplied by the configured dialog maker, and wires its confirm, cancel and ignore views
 * back to the activity. Clicks go through onClick, onBackPressed or the ignore listener. Each
 * reports the choice to StaticsEngine, then either hands it to DialogClickCallBackHelper or acts
 * locally by starting a download, recording a cancel or marking the version ignored. Every handler
 * reads fields set in onCreate, so onCreate must run first.
 */
package com.jaltetor.upgradecore.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.IUpgradeDialogMaker;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.config.UpgradeConfig;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.interfacz.IUpdateDialog;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.update.CallBackHelper;
import com.jaltetor.upgradecore.update.DialogClickCallBackHelper;
import com.jaltetor.upgradecore.update.DownloadEngine;
import com.jaltetor.upgradecore.utils.ColorParser;
import com.jaltetor.upgradecore.utils.IgnoreVersionHelper;
import com.jaltetor.upgradecore.utils.UpgradeStateHelper;
import com.jaltetor.upgradeui.widget.dialog.DefaultUpgradeDialogMaker;

public class UpdateDialogImpl implements IUpdateDialog {

    private static final String TAG = "UpdateDialogImpl";

    /**
     * Taken from the global UpgradeConfig in onCreate; it supplies the layout id and each view,
     * and onDestory releases it.
     */
    private IUpgradeDialogMaker mUpgradeDialogMaker;
    /**
     * Stays null when the intent lacks the extra; cancelUpGrade and onClick then skip reporting
     * and the per-response callbacks.
     */
    private UnityUpdateResponse mUnityUpdateResponse;
    private View mCancelBtn;
    /**
     * Both buttons come from the maker; onClick matches clicks by comparing view ids against them,
     * so a null button is never matched.
     */
    private TextView mConfirmBtn;
    //是否满足策略
    private boolean satisfactionStrategy;

    /**
     * Read from the intent. When true the dialog is forced: cancel and ignore are hidden, and
     * confirm leaves the activity open instead of finishing it.
     */
    private boolean disableBackKey;

    /**
     * Shared by the cancel button and the back key. It reports click type 2, then either forwards
     * the close to the click callback or, for non-manual checks, records the cancel.
     * onFinishUpgrade runs even when no response was loaded.
     */
    private void cancelUpGrade() {
        if (mUnityUpdateResponse != null) {
            StaticsEngine.reportDialogClick(disableBackKey, mUnityUpdateResponse, 2);
            if (isOpenDialogClickCallBackSwitch()) {
                DialogClickCallBackHelper.clickDialogClose();
            } else {
                if (!mUnityUpdateResponse.isFromManualCheck()){
                    UpgradeStateHelper.recordDialogCancel();
                }
            }
            CallBackHelper.onUpdateDialogDismiss(false,mUnityUpdateResponse.isTagApkReady());
        }
        CallBackHelper.onFinishUpgrade();
    }


    /**
     * True only when getIs_download_return() is 1 and the APK is not marked ready; e.g. value 1
     * with isTagApkReady() true gives false, so the built-in flow runs. Callers check
     * mUnityUpdateResponse for null first, because this reads it directly.
     */
    private boolean isOpenDialogClickCallBackSwitch() {
        return mUnityUpdateResponse.getIs_download_return() == 1 && !mUnityUpdateResponse.isTagApkReady();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like cancel, but this path does not finish the activity itself.
        cancelUpGrade();
    }

    @Override
    public void onClick(final DialogAppInstallForUpdateActivity activity, View v) {
        // Views are told apart by id, so the maker's confirm and cancel views need distinct ids.
        final int vid = v.getId();
        if (mCancelBtn != null && vid == mCancelBtn.getId()) {
            cancelUpGrade();
            activity.finish();
        } else if (mConfirmBtn != null && vid == mConfirmBtn.getId()) {
            if (mUnityUpdateResponse != null) {
                // Click types passed to reportDialogClick are 1 for confirm, 2 for cancel or back,
                // and 3 for ignore.
                StaticsEngine.reportDialogClick(disableBackKey, mUnityUpdateResponse, 1);
                if (!disableBackKey){
                    // A forced dialog stays open after confirm, so no dismiss callback is sent for
                    // it.
                    CallBackHelper.onUpdateDialogDismiss(true,mUnityUpdateResponse.isTagApkReady());
                }
                if (isOpenDialogClickCallBackSwitch()) {
                    DialogClickCallBackHelper.clickConfirmUpdate(new UpgradeResponse(
                            disableBackKey,
                            mUnityUpdateResponse.getPackname(),
                            mUnityUpdateResponse.getUpdatelog(),
                            mUnityUpdateResponse.getVersion(),
                            mUnityUpdateResponse.getUser_version(),
                            mUnityUpdateResponse.getDownurl(),
                            mUnityUpdateResponse.getFilesize(),
                            mUnityUpdateResponse.getNew_channel()));
                } else {
                    // Outside the auto-install strategy, the response is marked as manually
                    // triggered before DownloadEngine receives it; on the automatic path started
                    // from onCreate, the flag is left as it was.
                    if (!satisfactionStrategy) {
                        mUnityUpdateResponse.setFromManualCheck(true);
                    }
                    new DownloadEngine().handleUpdate(activity, mUnityUpdateResponse);
                }
                if (!disableBackKey) {
                    activity.finish();
                }
            } else {
                // Without a response there is nothing to install, so the flow is finished and the
                // activity closed.
                CallBackHelper.onFinishUpgrade();
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(final DialogAppInstallForUpdateActivity activity) {
        // The extras are read under the keys unityUpdateResponse and disableBackKey; a null intent
        // leaves both at their defaults and leads to the config error below.
        Intent intent = activity.getIntent();
        if (intent != null) {
            mUnityUpdateResponse = (UnityUpdateResponse) intent.getSerializableExtra("unityUpdateResponse");
            disableBackKey = intent.getBooleanExtra("disableBackKey", false);
        }
        UpgradeConfig upgradeConfig = UpgradeManager.getUpgradeConfig();
        if (upgradeConfig != null) {
            mUpgradeDialogMaker = upgradeConfig.getUpgradeDialogMaker();
            if (mUpgradeDialogMaker != null && mUnityUpdateResponse != null) {
                // Only the default maker takes server-provided styling: the background is passed
                // as is, and the four color strings go through ColorParser.
                if (mUpgradeDialogMaker instanceof DefaultUpgradeDialogMaker) {
                    ((DefaultUpgradeDialogMaker) mUpgradeDialogMaker).setCustomStyle(mUnityUpdateResponse.getPopup_background(),
                            ColorParser.parseColor(mUnityUpdateResponse.getPopup_version_color()),
                            ColorParser.parseColor(mUnityUpdateResponse.getPopup_control_color()),
                            ColorParser.parseColor(mUnityUpdateResponse.getPopup_control_text_color()),
                            ColorParser.parseColor(mUnityUpdateResponse.getPopup_progress_bar_color()));
                }

                // Passing rootLayout as the root attaches the inflated layout and makes inflate
                // return rootLayout itself, so the cast relies on rootLayout being a FrameLayout.
                FrameLayout contentViewWapper = (FrameLayout) LayoutInflater.from(activity)
                        .inflate(mUpgradeDialogMaker.getContentViewId(), activity.rootLayout);

                mUpgradeDialogMaker.bindContentView(contentViewWapper);

                TextView versionTiTleView = mUpgradeDialogMaker.getVersionTiTleView();
                if (versionTiTleView != null) {
                    versionTiTleView.setText(activity.getString(R.string.update2345_update_title_text, mUnityUpdateResponse.getUser_version()));
                }
                View downloadFinishView = mUpgradeDialogMaker.getDownloadFinishView();
                if (downloadFinishView != null) {
                    // Shown only when the response says the package is already downloaded.
                    if (mUnityUpdateResponse.isTagApkReady()) {
                        downloadFinishView.setVisibility(View.VISIBLE);
                    } else {
                        downloadFinishView.setVisibility(View.GONE);
                    }
                }
                TextView contentView = mUpgradeDialogMaker.getContentView();
                if (contentView != null) {
                    contentView.setText(mUnityUpdateResponse.getUpdatelog());
                    // Lets a long update log scroll inside the TextView.
                    contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
                }
                mConfirmBtn = mUpgradeDialogMaker.getConfirmView();
                if (mConfirmBtn != null) {
                    mConfirmBtn.setOnClickListener(activity);
                    // For a ready APK, the confirm text becomes the maker's free-flow text, or the
                    // built-in zero-traffic string when that text is empty.
                    if (mUnityUpdateResponse.isTagApkReady()){
                        if (!TextUtils.isEmpty(mUpgradeDialogMaker.getFreeFlowConfirmContent())){
                            mConfirmBtn.setText(mUpgradeDialogMaker.getFreeFlowConfirmContent());
                        }else {
                            mConfirmBtn.setText(R.string.update2345_zero_traffic_upgrade);
                        }
                    }
                }
                mCancelBtn = mUpgradeDialogMaker.getCancelView();
                if (mCancelBtn != null) {
                    mCancelBtn.setOnClickListener(activity);
                    // Forced updates hide the cancel button; back presses still reach
                    // onBackPressed.
                    if (disableBackKey) {
                        mCancelBtn.setVisibility(View.GONE);
                    }
                }
                final View ignoreVersionView = mUpgradeDialogMaker.getIgnoreVersionView();
                // The ignore option is touched only if the maker's layout shows it initially; a
                // maker that hides it keeps it hidden.
                if (ignoreVersionView != null && ignoreVersionView.getVisibility() == View.VISIBLE) {
                    // It stays visible only for non-forced dialogs whose can_ignore is not 1; e.g.
                    // can_ignore 1 hides it.
                    if (!disableBackKey && mUnityUpdateResponse.getCan_ignore() != 1) {
                        ignoreVersionView.setVisibility(View.VISIBLE);
                        ignoreVersionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StaticsEngine.reportDialogClick(disableBackKey,
                                        mUnityUpdateResponse, 3);
                                if (isOpenDialogClickCallBackSwitch()) {
                                    DialogClickCallBackHelper.clickIgnoreThisVersion(new UpgradeResponse(
                                            disableBackKey,
                                            mUnityUpdateResponse.getPackname(),
                                            mUnityUpdateResponse.getUpdatelog(),
                                            mUnityUpdateResponse.getVersion(),
                                            mUnityUpdateResponse.getUser_version(),
                                            mUnityUpdateResponse.getDownurl(),
                                            mUnityUpdateResponse.getFilesize(),
                                            mUnityUpdateResponse.getNew_channel()));
                                } else {
                                    // The version is stored as ignored only for automatic checks
                                    // with a non-empty user_version, so manual checks never add to
                                    // the ignore list.
                                    if (!TextUtils.isEmpty(mUnityUpdateResponse.getUser_version())
                                            && !mUnityUpdateResponse.isFromManualCheck()) {
                                        IgnoreVersionHelper.setVersionIgnored(mUnityUpdateResponse.getUser_version(), true);
                                    }
                                }
                                // Unlike cancel, ignore always sends both the dismiss and finish
                                // callbacks and closes the activity itself.
                                CallBackHelper.onUpdateDialogDismiss(false,mUnityUpdateResponse.isTagApkReady());
                                CallBackHelper.onFinishUpgrade();
                                activity.finish();
                                LogUtils.d(TAG, "ignore be choosed");
                            }
                        });
                    } else {
                        ignoreVersionView.setVisibility(View.GONE);
                    }
                }
                //是否满足弹窗策略
                this.satisfactionStrategy = DownloadEngine.isSilentInstallAllowed(mUnityUpdateResponse.getNetworkUpdateMethod());

                // When the strategy holds for an automatic check, confirm is clicked in code, so
                // the user is never asked. A forced dialog is finished here because onClick keeps
                // it open. A show event is reported only when the dialog actually waits for the
                // user.
                if (satisfactionStrategy && !mUnityUpdateResponse.isFromManualCheck()) {
                    onClick(activity, mUpgradeDialogMaker.getConfirmView());
                    if (disableBackKey) {
                        activity.finish();
                    }
                } else {
                    StaticsEngine.reportDialogShow(disableBackKey,mUnityUpdateResponse);
                }
                // Skips the error path, which runs when the config, the maker or the response is
                // missing.
                return;
            }
        }

        // Any missing piece reports the config error and closes the activity with nothing shown.
        CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "升级配置错误");
        activity.finish();

    }

    @Override
    public void dismiss() {

    }

    /**
     * Calls the maker's destory so it can release what bindContentView bound; this is skipped when
     * onCreate never got a maker.
     */
    @Override
    public void onDestory(DialogAppInstallForUpdateActivity activity) {
        if (mUpgradeDialogMaker != null) {
            mUpgradeDialogMaker.destory();
            LogUtils.d(TAG, "unbind parent");
        }
    }
}
