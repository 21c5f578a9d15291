/*
 * Runs the update check and routes its outcome to callbacks, statistics, toasts and the upgrade
 * dialog. checkUpdate stores the context and manual flag, then asks UpdateNetHelper for the server
 * configuration. A reply with code 200, 201 or 202 is kept, converted and passed to
 * CallBackHelper, and dealUpdate then either opens DialogManager or reports a configuration error.
 * onlyCheckUpdate sends the same request but reports only to the callback it is given, with no
 * statistics, toasts or dialogs. The context, manual flag and response live on the instance and
 * are overwritten by each check.
 */
package com.jaltetor.upgradecore.update;

import android.content.Context;
import android.content.Intent;

import com.jaltetor.commonlib.bean.UpgradeResponse;
import com.jaltetor.commonlib.interfacz.ICheckUpdateCallback;
import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.LogUtils;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.PackageUtil;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.CommonResponse;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.constant.UpdateConstant;
import com.jaltetor.upgradecore.dialog.DialogManager;
import com.jaltetor.upgradecore.interfacz.ICheckListener;
import com.jaltetor.upgradecore.interfacz.IUpdateEngine;
import com.jaltetor.upgradecore.statistics.StaticsEngine;
import com.jaltetor.upgradecore.statistics.UpgradeStatistics;
import com.jaltetor.upgradecore.ui.DialogAppInstallForUpdateActivity;
import com.jaltetor.upgradecore.ui.Upgrade2345Toast;
import com.jaltetor.upgradecore.utils.UpgradeStateHelper;

public class UpdateEngineImpl implements IUpdateEngine {

    private static final String TAG = "UpdateEngineImp";
    private Context context;
    /**
     * Set by checkUpdate. The toasts and the install dialog appear only when it is true, and every
     * statistics call in checkUpdate's path receives it.
     */
    private boolean isManual = false;
    /**
     * Cleared at the start of checkUpdate and set only from a reply with a success code, so
     * dealUpdate sees either this check's data or null.
     */
    private UnityUpdateResponse response;
    /**
     * Public and static, and told of the end of a check at most once: notifyFinish calls onFinish
     * and then clears it, so it must be set again before each check.
     */
    public static ICheckListener callbackListener;
    /**
     * Stays -1 until a check runs. It becomes 0 when the manual install dialog opens and 1 when
     * notifyFinish runs.
     */
    public static int updateState = -1;

    /**
     * Update level 2 forces needUpdate. Any other level needs the parsed need_update list to
     * contain the current version code as a string, for example "105". A null input gives null,
     * which callers pass on unchanged.
     */
    private UpgradeResponse convertResponse(UnityUpdateResponse response) {
        if (response != null) {
            boolean needUpdate = false;
            if (response.getUpdate_level() == 2) {
                needUpdate = true;
            } else {
                needUpdate = UpgradeStateHelper.containsVersion(
                        UpgradeStateHelper.parseVersionList(response.getNeed_update()),
                        String.valueOf(PackageUtil.getVersionCode()));
            }
            return new UpgradeResponse(needUpdate, response.getPackname(),
                    response.getUpdatelog(), response.getVersion(), response.getUser_version(), response.getDownurl(),
                    response.getFilesize(), response.getNew_channel());
        }
        return null;
    }


    /**
     * Reads the response field set in checkUpdate. Type "update" with level -1, or with any
     * positive level, marks whether the check was manual and opens the upgrade flow. Level 0, any
     * level below -1, or any other type shows the up-to-date toast and reports a configuration
     * error.
     */
    private void dealUpdate() {
        if (response != null) {
            LogUtils.d(TAG, "deal update, config infor is " + response.toString());
            //检查更新成功
            StaticsEngine.reportUpdateResult(isManual, true, "");
            StaticsEngine.reportUpdateDispatch(isManual);

            if ("update".equals(response.getUpdatetype())
                    && response.getUpdate_level() == -1) {
                response.setFromManualCheck(isManual);
                DialogManager.startUpgrade(context, response);
            } else if ("update".equals(response.getUpdatetype())
                    && response.getUpdate_level() > 0) {
                response.setFromManualCheck(isManual);
                DialogManager.startUpgrade(context, response);
            } else {
                showVersionRecent();
                CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
            }

        } else {
            LogUtils.d(TAG, "deal update is error, config is null");
            //检查更新失败, 配置错误
            StaticsEngine.reportUpdateResult(isManual, false, "parsingfailed");

            showVersionRecent();
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
        }
    }

    /**
     * Opens only for manual checks with a context, before the request is sent. NEW_TASK lets a
     * non-activity context start the activity, and NO_HISTORY keeps it off the back stack.
     */
    private void showInstallDialog() {
        if (isManual && context != null) {
            updateState = 0;
            Intent installIntent = new Intent(context,
                    DialogAppInstallForUpdateActivity.class);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            installIntent.putExtra("type", 1);
            context.startActivity(installIntent);
        }
    }

    private void notifyFinish() {
        updateState = 1;
        if (callbackListener != null) {
            callbackListener.onFinish();
            callbackListener = null;
        }
    }

    /**
     * This and the next two toasts appear only for manual checks; automatic checks fail or finish
     * without any visible message.
     */
    private void showNetworkRequestError() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_request_error));
        }
    }

    private void showNetworkResponseError() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_network_response_error));
        }
    }

    /**
     * Shown both when the server offers no usable update and when the reply carries a code that is
     * not a success code.
     */
    private void showVersionRecent() {
        if (isManual) {
            Upgrade2345Toast.getInstance().showShort(CommonUtil.getApplication().getString(R.string.update2345_version_is_recent));
        }
    }

    @Override
    public void onlyCheckUpdate(Context context, final ICheckUpdateCallback updateCallback) {
        // The context is stored before the null check, so a null call also clears the context kept
        // from the last check.
        this.context = context;
        if (context == null) {
            if (updateCallback != null) {
                updateCallback.onError(UpdateConstant.ErrorCode.contextErrorCode, "context\u4e3a\u7a7a\u9519\u8bef");
            }
            return;
        }
        //没有网络
        if (!NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
            if (updateCallback != null) {
                updateCallback.onError(UpdateConstant.ErrorCode.netErrorCode, "\u7f51\u7edc\u9519\u8bef");
            }
            return;
        }
        // isManual is passed as false, so the request includes the first-start and ignore times
        // whenever the config asks to report them.
        UpdateNetHelper.requestUpdate(this.context, false, new UpdateNetHelper.UpdateCallBack() {
            public void handleResponse(CommonResponse response) {
                if (response != null) {
                    // On these three codes the callback gets onSuccess with the code, then
                    // onResponse with the converted data, which is null when the reply carries no
                    // data.
                    if (response.getCode() == 200
                            || response.getCode() == 201
                            || response.getCode() == 202) {
                        if (updateCallback != null) {
                            updateCallback.onSuccess(response.getCode());
                            updateCallback.onResponse(convertResponse(response.getData()));
                        }
                    } else {
                        if (updateCallback != null) {
                            updateCallback.onError(response.getCode(),response.getMsg());
                        }
                    }
                } else {
                    if (updateCallback != null) {
                        updateCallback.onError(UpdateConstant.ErrorCode.configErrorCode, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleResponse((CommonResponse) data);
            }

            @Override
            public void onError(int code, String message) {
                if (updateCallback != null) {
                    updateCallback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void checkUpdate(Context context, final boolean isManual) {
        this.context = context;
        if (context == null) {
            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.contextErrorCode, "context\u4e3a\u7a7a\u9519\u8bef");
            return;
        }

        // These are reset only after the context check, so a call with a null context leaves the
        // previous check's flag and response in place.
        this.isManual = isManual;
        response = null;

        if (NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
            StaticsEngine.reportCheckStart(isManual);
            LogUtils.d(TAG, "start check update, isManual " + isManual);

            // The manual install dialog opens before the request is sent, while the reply is still
            // pending.
            showInstallDialog();

            UpdateNetHelper.requestUpdate(this.context, isManual, new UpdateNetHelper.UpdateCallBack() {
                public void handleResponse(CommonResponse response) {
                    //检查更新结束
                    notifyFinish();

                    if (response != null) {
                        if (response.getCode() == 200
                                || response.getCode() == 201
                                || response.getCode() == 202) {
                            UpdateEngineImpl.this.response = response.getData();
                            if (UpdateEngineImpl.this.response != null) {
                                // The test id and user version are stored in the statistics before
                                // dealUpdate sends its events.
                                UpgradeStatistics.setTestId(UpdateEngineImpl.this.response.getTest_id());
                                UpgradeStatistics.setUserVersion(UpdateEngineImpl.this.response.getUser_version());
                            }
                            CallBackHelper.onResponseUpgrade(convertResponse(UpdateEngineImpl.this.response));//回调结果
                            dealUpdate();
                        } else {
                            // A reply with a non-success code shows the up-to-date toast. It then
                            // reports the result with the success flag set and reason
                            // "parsingfailed", reports the check end, and passes the server's code
                            // and message on.
                            showVersionRecent();

                            //检查更新失败
                            StaticsEngine.reportUpdateResult(isManual, true, "parsingfailed");

                            StaticsEngine.reportCheckEnd(isManual);
                            CallBackHelper.onErrorUpgrade(response.getCode(), response.getMsg());
                            LogUtils.e(TAG, "check update is error, error code is " + response.getCode()
                                    + ",error message is " + response.getMsg());
                        }
                    } else {
                        // A null reply gets the response-error toast and a configuration error,
                        // and no check-end report.
                        showNetworkResponseError();

                        //检查更新失败, 配置错误
                        StaticsEngine.reportUpdateResult(isManual, false, "parsingfailed");
                        CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.configErrorCode, "\u5347\u7ea7\u914d\u7f6e\u9519\u8bef");
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    handleResponse((CommonResponse) data);
                }

                @Override
                public void onError(int code, String message) {
                    // Transport and server errors from the net helper arrive here; the finish
                    // listener fires before the error is reported.
                    LogUtils.e(TAG, "check update is error, error code is " + code
                            + ",error message is " + message);
                    notifyFinish();
                    showNetworkResponseError();
                    //检查更新失败, 请求错误
                    StaticsEngine.reportUpdateResult(isManual, false, "requestfailed");
                    CallBackHelper.onErrorUpgrade(code, message);
                }
            });
        } else {
            LogUtils.d(TAG, "check update is error,because there is no net");
            // With no network the request is never sent, but the finish listener still fires so it
            // is not left waiting.
            notifyFinish();

            if (isManual) {
                showNetworkRequestError();
            }

            CallBackHelper.onErrorUpgrade(UpdateConstant.ErrorCode.netErrorCode, "\u7f51\u7edc\u9519\u8bef");

            //检查更新失败
            StaticsEngine.reportUpdateResult(isManual, false, "internetunavailable");
        }
    }
}
