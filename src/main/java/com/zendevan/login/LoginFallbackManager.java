/*
 * Sets up one-tap phone login once and routes its outcomes, falling back to the other login page
 * when it fails. A lazily created singleton holds the provider built by initFastVerify and a weak
 * reference to the dialog last shown by showDialog. initFastVerify wires a FastVerifyCallback that
 * sends the token to UserCenterHttpHelper.fastVerifyLogin. Token or user-info failures go through
 * handleFastVerifyFailure, which uses showSwitchLoginDialog to ask whether to switch. Success or
 * failure of initialisation is written to UserCenterConfig.fastVerifyError and the initSyErrorv3
 * preference, and isFastVerifyEnable reads that flag.
 */
package com.zendevan.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.dalrevex.account.UserCenterHttpHelper;
import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.UserInfoRequestCallBack;
import com.zendevan.common.ToastUtils2;
import com.zendevan.fastverify.ali.AliFastVerifyProvider;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.User;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.UcLog;
import com.zendevan.view.TwoButtonDialog2;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 本机号码一键登录的初始化，以及登录失败后切换到其他登录方式的处理
 */
public class LoginFallbackManager {
    /**
     * Assigned in initFastVerify; once it is non-null, further initFastVerify calls return at
     * once, and the fallback paths use it to close the one-tap auth page.
     */
    private FallbackListener authHelper;
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed instance to
     * other threads.
     */
    private volatile static LoginFallbackManager instance;
    /**
     * Held weakly so that tracking a shown dialog does not keep the dialog from being collected.
     */
    private WeakReference<Dialog> dialogRef = null;

    private LoginFallbackManager() {
    }

    public static LoginFallbackManager getInstance() {
        if (instance == null) {
            synchronized (LoginFallbackManager.class) {
                if (instance == null) {
                    instance = new LoginFallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Prefers asking the user; only when building or showing the switch dialog throws does it jump
     * straight to the other login page and close the auth page. When the top activity fails the
     * context check, no dialog is shown and nothing else happens.
     */
    private void handleFastVerifyFailure() {
        try {
            LoginFallbackManager.getInstance().showSwitchLoginDialog();
        } catch (Exception e) {
            e.printStackTrace();
            Activity activity = UserCenterSDK.getInstance().getTopActivity();
            UserCenterSDK.getInstance().enterOtherLoginPage(activity);

            FallbackListener fastVerifyAuthHelper = LoginFallbackManager.getInstance().getAuthHelper();
            if (fastVerifyAuthHelper != null) {
                fastVerifyAuthHelper.finishAuthPage();
            }
        }
    }

    public FallbackListener getAuthHelper() {
        return authHelper;
    }

    /**
     * Same as showDialog, except that any exception is printed and swallowed.
     */
    public void showDialogSafely() {
        try {
            LoginFallbackManager.getInstance().showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A freshly created dialog that already reports showing is left alone; otherwise the
     * previously tracked dialog is dismissed first, so at most one tracked dialog is open at a
     * time.
     */
    public void showDialog() {
        Activity activity = UserCenterSDK.getInstance().getTopActivity();
        if (ContextUtils.checkContext(activity)) {
            Dialog mDialog = ToastUtils2.createDialogWithView(activity, UserCenterSDK.getInstance().getContext());
            if (mDialog != null && !mDialog.isShowing()) {
                dismissDialog();
                dialogRef = new WeakReference<>(mDialog);
                mDialog.show();
            }
        }
    }

    /**
     * Needs both a valid top activity and the SDK context, the latter for the confirm text.
     * Confirm closes the dialog, opens the other login page from that activity, finishes the auth
     * page and logs. Cancel only logs and leaves the user where they are.
     */
    public void showSwitchLoginDialog() {
        final Activity activity = UserCenterSDK.getInstance().getTopActivity();
        final Context context = UserCenterSDK.getInstance().getContext();
        if (ContextUtils.checkContext(activity) && context != null) {
            TwoButtonDialog2.create(activity)
                    .setContent("登录失败，是否为您切换至其他登录方式?")
                    .setAppContext(context)
                    .setCancelRes(R.string.uc_dialog_cancel)
                    .setConfirmText(context.getString(R.string.uc_union_login_switch))
                    .setButtonListener(new TwoButtonDialog2.OnTwoButtonListener() {
                        @Override
                        public void onConfirm(TwoButtonDialog2 dialog) {
                            ToastUtils2.dismissDialog(dialog);
                            UserCenterSDK.getInstance().enterOtherLoginPage(activity);

                            FallbackListener fastVerifyAuthHelper = LoginFallbackManager.getInstance().getAuthHelper();
                            if (fastVerifyAuthHelper != null) {
                                fastVerifyAuthHelper.finishAuthPage();
                            }

                            UcLoginStatisticsUtils.sendLoginPageEvent("dlfailed", "confirm", "click");
                        }

                        @Override
                        public void onCancel(TwoButtonDialog2 dialog) {
                            UcLoginStatisticsUtils.sendLoginPageEvent("dlfailed", "cancel", "click");
                        }
                    }).show();
        }
    }

    /**
     * Can be called repeatedly: it returns early once a provider exists, or when context is null.
     */
    public void initFastVerify(final Context context) {
        if (authHelper != null) {
            return;
        }

        if (context == null) {
            return;
        }

        try {
            final UserInfoRequestCallBack userInfoCallBack = new UserInfoRequestCallBack() {
                @Override
                public void onSuccess(User user) {

                }

                // Server login with the token failed, so the tracked dialog is dismissed before
                // the switch prompt and the two never overlap.
                @Override
                public void onFail(final int code, String message) {
                    UcLog.i("toLoginActivity fastVerify login userInfo fail code : " + code + " message : " + message);
                    // 登录失败
                    LoginFallbackManager.getInstance().dismissDialog();

                    handleFastVerifyFailure();

                    UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "", "failed", String.valueOf(code), "");
                }
            };
            FastVerifyCallback proxy = new FastVerifyCallback() {
                @Override
                public void onSuccess(String token) {
                    UcLog.i("onSuccess, ----> " + token);
                    // The token alone does not log the user in; the server exchange reports back
                    // through userInfoCallBack, whose onFail starts the fallback.
                    UserCenterHttpHelper.fastVerifyLogin(token, userInfoCallBack);
                }

                @Override
                public void onFailed(String errorCode, String msg) {
                    UcLog.i("onFailed, ----> code = " + errorCode + ", msg = " + msg);
                    // 获取token失败
                    handleFastVerifyFailure();

                    UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "", "failed", errorCode, "");
                }

                // Unlike onFailed, no prompt is shown: it goes straight to the other login page,
                // closes the auth page and asks the host to finish its activity.
                @Override
                public void onUnknownError() {
                    UcLog.i("onUnKnowError");
                    // 获取token异常
                    UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "", "failed", "", "");
                    UserCenterSDK.getInstance().enterOtherLoginPage(context);
                    FallbackListener fastVerifyAuthHelper = LoginFallbackManager.getInstance().getAuthHelper();
                    if (fastVerifyAuthHelper != null) {
                        fastVerifyAuthHelper.finishAuthPage();
                    }

                    ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                    if (loginCallBack != null) {
                        loginCallBack.toFinishHostActivity();
                    }
                }

                // The login button was pressed; here only the host is asked to finish its
                // activity.
                @Override
                public void onEnterSuccess() {
                    // 点击登录按钮成功
                    UcLog.i("onEnterSuccess");

                    ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                    if (loginCallBack != null) {
                        loginCallBack.toFinishHostActivity();
                    }
                }

                // Opens the other login page, logs the event as a failure and finishes the host
                // activity; the auth page is not closed here.
                @Override
                public void onEnterFailed() {
                    // 点击其他登录方式
                    UcLog.i("onEnterFailed");
                    UserCenterSDK.getInstance().enterOtherLoginPage(context);
                    UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "", "failed", "", "");

                    ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
                    if (loginCallBack != null) {
                        loginCallBack.toFinishHostActivity();
                    }
                }
            };
            // authHelper is assigned before setCallback, so if setCallback throws, the field stays
            // set and later initFastVerify calls return early.
            authHelper = new AliFastVerifyProvider();
            authHelper.setCallback(proxy);

            UcLoginStatisticsUtils.sendLoginPageEvent("alicsh", "", "success");
            // Clears any earlier failure so that isFastVerifyEnable can again consult the cloud
            // config and the static switch.
            UserCenterConfig.fastVerifyError = false;
            DataUtil.setBooleanToSharedPre(context, "initSyErrorv3", false);
        } catch (Throwable e) {
            UcLog.e("PhoneNumberAuthManager", "createAuthInterface error", e);
            UcLoginStatisticsUtils.sendLoginPageEvent("alicsh", "", "failed");
            UserCenterConfig.fastVerifyError = true;
            DataUtil.setBooleanToSharedPre(context, "initSyErrorv3", true);
        }
    }

    public void dismissDialog() {
        // Reads the field once into a local and does nothing when no dialog was tracked or the
        // dialog has been collected.
        Reference<Dialog> ref = dialogRef;
        if (ref != null) {
            Dialog dialog = ref.get();
            if (dialog != null) {
                ToastUtils2.dismissDialog(dialog);
            }
        }
    }
}
