/*
 * Drives the login screen's password, SMS-code, WeChat and QQ logins and reports progress and
 * results to the ViewCallback. Each entry point first calls view.handleResult with the
 * LoginInterceptor. When that returns false, the request goes to the interceptor's matching
 * prepare method and does not run here. A successful server login goes to handleLoginResult, which
 * either opens a bind-phone or set-password screen or requests a ticket. TicketCallback then
 * fetches user info through UserInfoCallback, and both reach back into view, thirdCallback and the
 * dismiss and save helpers. Login types 4 and 5 report through thirdCallback, and removeCallBack
 * drops the interceptor, thirdCallback and pending handler work.
 */
package com.zendevan.login2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zendevan.R;
import com.zendevan.ThirdPartLoginLauncher;
import com.zendevan.UserCenterSDK;
import com.zendevan.activity.BindPhoneActivity;
import com.zendevan.activity.ModifyPasswordActivity;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaDialog;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ProcessDataUtils;
import com.zendevan.common.ThreadUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.model.User;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.thirdpart.ThirdPartLoginInterface;
import com.zendevan.library1.thirdpart.UcCommonThirdCallback;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.manager.UiOptionManager;
import com.zendevan.view.callback.ViewCallback;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenter implements LoginApi {
    /**
     * Package-private so TicketCallback and UserInfoCallback can update the same screen.
     */
    ViewCallback view;
    /**
     * Built in the constructor; every entry point passes it to view.handleResult and falls back to
     * its prepare methods. Set to null by removeCallBack.
     */
    private LoginInterceptor presenter;
    /**
     * Set true only by a third-party onStart; cleared on success, failure, cancel, or by the
     * delayed check, which hides loading only while this is still true.
     */
    private boolean loading = false;
    private Handler handler;
    /**
     * Launcher handles kept so removeCallBack can detach them; only qqLogin also receives
     * onActivityResult.
     */
    private ThirdPartLoginInterface wxLogin;
    private ThirdPartLoginInterface qqLogin;
    /**
     * Shared third-party listener: setLoginType tags it with "weixin" or "qq" before each launch,
     * and TicketCallback and UserInfoCallback report login types 4 and 5 through it. Null after
     * removeCallBack, which makes loginByWeChat and loginByQQ return early.
     */
    UcCommonThirdCallback thirdCallback = new UcCommonThirdCallback() {
        @Override
        public void onStart() {
            UcLog.i("third login onStart");
            showLoading("登录中...");
            loading = true;
        }

        @Override
        public void onLoginSuccessV4(String cookie, String fp, String syncCode, String ticket, User user, int loginType) {
            UcLog.i("third login onSuccess");
            loading = false;
            if (UserCenterSDK.getInstance().getLoginCallBack() != null) {
                UserCenterSDK.getInstance().loginSuccessV4(cookie, fp, syncCode, ticket, user, loginType);
                if (view != null) {
                    String name = TextUtils.equals(getLoginType(), "weixin") ? "wx" : "qq";
                    view.showDialog(name, "success");
                }
            }
            // With autoFinish, the message loading is dismissed and replaced by view.showLoading,
            // whether or not a login callback was registered.
            if (UserCenterConfig.autoFinish && view != null) {
                dismissLoading();
                view.showLoading();
            }
        }

        @Override
        public void onLoginNetSuccess(LoginModelV4 loginModel, int loginType) {
            handleLoginResult(loginModel, loginType);
        }

        @Override
        public void onFailed(int code, boolean isFocusBindPhone) {
            UcLog.i("third login onFailed");
            dismissLoading();
            UiOptionManager.getInstance().hideLoadingAll();
            loading = false;
            if (view != null) {
                String name = TextUtils.equals(getLoginType(), "weixin") ? "wx" : "qq";
                view.showConfirmDialog(name, "failed", String.valueOf(code));
                if (isFocusBindPhone) {
                    view.showError(-1, "登录失败，请稍后重试!");
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancellation clears loading and the flag, then reports "cancel" under the same "wx"
            // or "qq" name.
            UcLog.i("third login onCancel");
            dismissLoading();
            UiOptionManager.getInstance().hideLoadingAll();
            loading = false;
            if (view != null) {
                String name = TextUtils.equals(getLoginType(), "weixin") ? "wx" : "qq";
                view.showDialog(name, "cancel");
            }
        }
    };

    /**
     * 保存当前账号
     */
    final void saveAccount() {
        // Called by UserInfoCallback after a type-3 password login succeeds. Without an SDK
        // context or view, or with an empty token field, nothing is written, so a saved value is
        // never overwritten with blank text.
        final Context context = UserCenterSDK.getInstance().getContext();
        if (context == null || view == null) {
            return;
        }
        String account = view.getToken();
        if (!TextUtils.isEmpty(account)) {
            DataUtil.setStringToSharedPre(context, "KEY_LOGIN_ACCOUNTv3", account);
        }
    }

    /**
     * 保存手机号
     */
    final void savePhone() {
        // Called by UserInfoCallback after a type-2 SMS login succeeds; an empty phone field
        // leaves the saved value untouched.
        final Context context = UserCenterSDK.getInstance().getContext();
        if (context == null || view == null) {
            return;
        }
        String phone = view.getPhoneNumber();
        if (!TextUtils.isEmpty(phone)) {
            DataUtil.setStringToSharedPre(context, "KEY_LOGIN_PHONEv3", phone);
        }
    }

    @Override
    public void removeCallBack() {
        // Nulling thirdCallback blocks new WeChat or QQ launches and makes TicketCallback and
        // UserInfoCallback skip third-party reports. Clearing the handler also cancels a pending
        // 800 ms loading check.
        presenter = null;
        thirdCallback = null;
        if (qqLogin != null) {
            qqLogin.removeCallBack();
        }
        if (wxLogin != null) {
            wxLogin.removeCallBack();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 请求ticket
     */
    private void requestTicket(LoginModelV4 loginModel, final int loginType) {
        // The server's syncCode and fp are exchanged for a ticket. Both are also passed to
        // TicketCallback because UserInfoCallback needs them when it reports success.
        String syncCode = loginModel.syncCode;
        String fp = loginModel.fp;
        UserCenterRequest request = UserCenter2345Manager.getInstance().getTicket(syncCode, fp, UserCenterConfig.ticket);
        // No request could be built, so failure is reported by type. Types 4 and 5 go to
        // thirdCallback with -1, type 2 only logs statistics, type 3 shows showDialog("mm",
        // "failed") and any other type shows "phone".
        if (request == null) {
            if (loginType != 5 && loginType != 4) {
                if (loginType == 2) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "failed", "", "");
                } else if (view != null) {
                    String name = "";
                    switch (loginType) {
                        case 3:
                            name = "mm";
                            break;
                        default:
                            name = "phone";
                            break;
                    }
                    view.showDialog(name, "failed");
                }
            } else if (thirdCallback != null) {
                thirdCallback.onFailed(-1, true);
            }
            return;
        }
        request.execute(new TicketCallback(this, loginType, fp, syncCode));
    }


    /**
     * Default interceptor: startLogin does nothing and loginWithAccount forwards to
     * handleProtocolClick.
     */
    private LoginInterceptor createInterceptor() {
        return new LoginInterceptor() {
            @Override
            public void startLogin() {
            }

            @Override
            public void loginWithAccount(String view, String title) {
                handleProtocolClick(view, view);
            }
        };
    }

    final void dismissLoading() {
        if (view != null) {
            view.dismissLoading();
        }
    }

    /**
     * Sends what value 2345, the only one handleLoadingMessage acts on.
     */
    private void sendDismissMessage() {
        if (handler != null) {
            handler.sendEmptyMessage(2345);
        }
    }

    /**
     * Handler callback that hides loading only if a third-party login is still marked in progress
     * when the message arrives. Returning false lets the Handler still run its own handleMessage
     * afterwards.
     */
    private boolean handleLoadingMessage(Message msg) {
        UcLog.i("checkLoading Handler handle msg");
        if (msg != null && msg.what == 2345) {
            if (loading) {
                UcLog.i("checkLoading Handler dismissLoading");
                dismissLoading();
                UiOptionManager.getInstance().hideLoadingAll();
                loading = false;
            } else {
                UcLog.i("checkLoading Handler don't need dismissLoading");
            }
        }
        return false;
    }

    @Override
    public List<String> getLoginTypes() {
        // Each configured entry is mapped to the UcLoginType with the same name, and that type's
        // name is collected. Config order and duplicates are kept, and entries with no matching
        // name are skipped.
        List<String> loginModules = new ArrayList<>();
        try {
            List<Enum<UcLoginType>> loginTypes = UserCenterConfig.getLoginType();
            if (loginTypes != null && loginTypes.size() > 0) {
                for (Enum<UcLoginType> loginType : loginTypes) {
                    for (UcLoginType ucLoginType : UcLoginType.values()) {
                        if (TextUtils.equals(loginType.name(), ucLoginType.name())) {
                            loginModules.add(ucLoginType.getTypeName());

                        }
                    }
                }
                // PHONE alone is the fallback when the config is null or empty, nothing matched,
                // or reading it throws. For example, a config whose single entry matches no
                // UcLoginType yields just PHONE's type name.
                if (loginModules.size() == 0) {
                    loginModules.add(UcLoginType.PHONE.getTypeName());
                }
            } else {
                loginModules.add(UcLoginType.PHONE.getTypeName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared first so a partly built list is never mixed with the fallback.
            loginModules.clear();
            loginModules.add(UcLoginType.PHONE.getTypeName());
        }
        return loginModules;
    }

    private void showLoading(String message) {
        if (view != null) {
            view.showMessage(message);
        }
    }

    @Override
    public void loginWithCaptcha(final Context context, int statusCode) {
        // Password-login entry: without a live context, a view and the agreement box checked, it
        // returns silently.
        if (!ContextUtils.checkContext(context)) {
            return;
        }
        if (view == null || !view.isAgreementChecked()) {
            return;
        }
        // When the view declines, prepareCodeLogin receives the statusCode and no captcha is
        // shown.
        if (!view.handleResult(true, presenter)) {
            if (presenter != null) {
                presenter.prepareCodeLogin(context, statusCode);
            }
            return;
        }
        // context must be a FragmentActivity, or the cast throws. The captcha runs under session
        // "loginByPassword", which loginByUserName's error path later dismisses.
        CaptchaManager.getInstance().showCaptcha((FragmentActivity) context, CaptchaRequest.forSessionId("loginByPassword").setStatusCode(statusCode), new CaptchaCallback() {

            @Override
            public void onSuccess(String code, boolean isInvisibleCaptcha) {
                // Passes getCaptchaId(true) with the solved code; loginByUserName then repeats the
                // context, view and handleResult checks.
                loginByUserName(context, CaptchaManager.getInstance().getCaptchaId(true), code);
            }

            @Override
            public void onError() {
                // Toasts must run on the main thread, so a callback that arrives on another thread
                // is reposted through runInMainThread.
                if (ThreadUtils.isMainThread()) {
                    ToastUtils2.showToastRes(context, R.string.uc_verCode_request_failed);
                } else {
                    UserCenterSDK.getInstance().runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showToastRes(context, R.string.uc_verCode_request_failed);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                if (ThreadUtils.isMainThread()) {
                    ToastUtils2.showToastRes(context, R.string.uc_vercode_validate_failed);
                } else {
                    UserCenterSDK.getInstance().runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils2.showToastRes(context, R.string.uc_vercode_validate_failed);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loginByUserName(Context context, String captchaId, String captchaCode) {
        if (!ContextUtils.checkContext(context)) {
            return;
        }
        if (view == null) {
            return;
        }
        // Same interceptor gate as loginWithCaptcha; the captcha id and code are handed to
        // prepareKeyLogin so the attempt can be replayed.
        if (!view.handleResult(true, presenter)) {
            if (presenter != null) {
                presenter.prepareKeyLogin(context, captchaId, captchaCode);
            }
            return;
        }
        view.showDialog("login", "click");
        String token = view.getToken();
        String accountName = view.getAccountName();
        // A null request ends the call before loading is shown, so nothing needs dismissing.
        UserCenterRequest request = UserCenter2345Manager.getInstance().fetchLoginUserName(token, accountName, captchaId, captchaCode);
        if (request == null) {
            return;
        }
        showLoading("登录中...");
        request.execute(new JsonCallback<CommonV4Response<LoginModelV4>>() {
            @Override
            public void onError(Exception e) {
                dismissLoading();
                UcLoginStatisticsUtils.sendLoginPageEvent("mmlogin", "login", "unavailable", "", "");
                if (view != null) {
                    view.showError(-1, "");
                    view.showDialog("mm", "failed");
                }
                // Closes the "loginByPassword" captcha opened by loginWithCaptcha.
                CaptchaManager.getInstance().dismissCaptcha("loginByPassword");
            }

            @Override
            public void onResponse(CommonV4Response<LoginModelV4> response) {
                super.onResponse(response);
                dismissLoading();
                if (response == null) {
                    if (view != null) {
                        view.showError(-1, "");
                        view.showDialog("mm", "failed");
                    }
                    return;
                }
                // Success continues as login type 3, which later selects the "mm" dialog names and
                // triggers saveAccount.
                if (response.isSuccess()) {
                    UcLoginStatisticsUtils.sendLoginPageEvent("yhzxdl", "", "ptdl");
                    UcLoginStatisticsUtils.sendLoginPageEvent("mmlogin", "mm", "ptdl", "", "");
                    LoginModelV4 loginModel = response.data;
                    handleLoginResult(loginModel, 3);
                } else {
                    int errorCode = response.code;
                    switch (errorCode) {
                        // Codes 400 and 300006 pass the server message to onAccountChanged, and
                        // any other code shows it as an error. Both still show the failure confirm
                        // dialog with the code text, e.g. "300006".
                        case 400:
                        case 300006:
                            if (view != null) {
                                view.onAccountChanged(response.message);
                                view.showConfirmDialog("mm", "failed", String.valueOf(response.code));
                            }
                            break;
                        default:
                            if (view != null) {
                                view.showError(-1, response.message);
                                view.showConfirmDialog("mm", "failed", String.valueOf(response.code));
                            }
                            break;
                    }
                }
            }
        });
    }


    @Override
    public void loginByWeChat(Activity activity) {
        if (!ContextUtils.checkContext(activity)) {
            return;
        }
        // A null thirdCallback, left by removeCallBack, blocks the launch.
        if (view == null || thirdCallback == null) {
            return;
        }
        if (!view.handleResult(true, presenter)) {
            if (presenter != null) {
                presenter.prepareWechatLogin(activity);
            }
            return;
        }
        // setLoginType tags the shared callback so its dialogs use "wx"; the returned handle is
        // kept for removeCallBack.
        wxLogin = ThirdPartLoginLauncher.loginWechat(activity, thirdCallback.setLoginType("weixin"));
    }

    @Override
    public void loginByQQ(Activity activity) {
        if (!ContextUtils.checkContext(activity)) {
            return;
        }
        if (view == null || thirdCallback == null) {
            return;
        }
        if (!view.handleResult(true, presenter)) {
            if (presenter != null) {
                presenter.prepareQqLogin(activity);
            }
            return;
        }
        // The QQ handle is also where onActivityResult forwards activity results.
        qqLogin = ThirdPartLoginLauncher.loginQq(activity, thirdCallback.setLoginType("qq"));
    }


    /**
     * Compares title with string resources. The user-protocol title fires onProtocolClick and the
     * protocol_5 string fires onPromotionCommitmentLetterClick. Any other title, including null,
     * fires onPrivacyClick. Nothing happens when no login callback is registered.
     */
    public void handleProtocolClick(String view, String title) {
        String privacy = UserCenterSDK.getInstance().getContext().getString(R.string.login_user_protocol_title);
        ILoginCallBack callBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (callBack != null) {
            if (TextUtils.equals(title, privacy)) {
                callBack.onProtocolClick(UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_protocol_str));
            } else if (TextUtils.equals(title, UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_page_protocol_5))) {
                callBack.onPromotionCommitmentLetterClick(UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_promotion_commitment_letter_str));
            } else {
                callBack.onPrivacyClick(UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_privacy_str));
            }
        }
    }

    @Override
    public void handleLoginResult(LoginModelV4 loginModel, int loginType) {
        // view must be non-null; the call returns once its activity is no longer usable.
        if (!ContextUtils.checkContext(view.getActivity())) {
            return;
        }
        // No pending step, so the flow goes straight to the ticket request.
        if (loginModel.processData == null || ProcessDataUtils.isEmpty(loginModel.processData)) {
            requestTicket(loginModel, loginType);
        } else {
            // Only isPop "1" with step "phonebind" or "pwdset" opens another screen, and any other
            // combination requests the ticket. For example, isPop "1", step "pwdset" and skip "0"
            // open ModifyPasswordActivity with canSkip false and request code 100.
            if ("1".equals(loginModel.processData.isPop)) {
                if ("phonebind".equals(loginModel.processData.step)) {
                    // Request code 105 marks the bind-phone result; the login model and login type
                    // travel with the intent.
                    Intent intent = new Intent(view.getActivity(), BindPhoneActivity.class);
                    intent.putExtra("bindType", 1);
                    intent.putExtra("isV4", true);
                    intent.putExtra("canSkip", "1".equals(loginModel.processData.skip));
                    intent.putExtra("loginmodelv4", loginModel);
                    intent.putExtra("loginType", loginType);
                    view.getActivity().startActivityForResult(intent, 105);
                } else if ("pwdset".equals(loginModel.processData.step)) {
                    Intent intent = new Intent(view.getActivity(), ModifyPasswordActivity.class);
                    intent.putExtra("isV4", true);
                    intent.putExtra("canSkip", "1".equals(loginModel.processData.skip));
                    intent.putExtra("loginmodelv4", loginModel);
                    intent.putExtra("loginType", loginType);
                    view.getActivity().startActivityForResult(intent, 100);
                } else {
                    requestTicket(loginModel, loginType);
                }
            } else {
                requestTicket(loginModel, loginType);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ launcher gets activity results here; nothing is forwarded to wxLogin.
        if (qqLogin != null) {
            qqLogin.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 请求验证码
     */
    @Override
    public void sendVerifyCode(final FragmentActivity activity, final String phone, String captchaId, String captchaCode, String extra) {
        // Requests an SMS code only with a valid view and a network connection; the interceptor
        // gate defers to prepareFragmentLogin with all the arguments.
        if (view == null || !view.isValid()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            ToastUtils2.showNetworkError(view.getActivity());
            return;
        }
        if (!view.handleResult(true, presenter)) {
            if (presenter != null) {
                presenter.prepareFragmentLogin(activity, phone, captchaId, captchaCode, extra);
            }
            return;
        }
        if (TextUtils.isEmpty(captchaId)) {
            view.showDialog("hqyzm", "click");
        }
        // Checks the captcha under session "LoginVerifyCodeActivity"; the id handed on depends on
        // whether the solved captcha was invisible.
        CaptchaManager.getInstance().checkCaptcha(activity, CaptchaRequest.forSessionId("LoginVerifyCodeActivity"), new CaptchaCallback() {

            @Override
            public void onSuccess(String code, boolean isInvisibleCaptcha) {
                requestPhoneCode(phone, CaptchaManager.getInstance().getCaptchaId(isInvisibleCaptcha), code);
            }

            @Override
            public void onError() {
                ToastUtils2.showToastRes(activity, R.string.uc_verCode_request_failed);
            }

            @Override
            public void onFailure() {
                ToastUtils2.showToastRes(activity, R.string.uc_vercode_validate_failed);
            }
        });
    }

    private void requestPhoneCode(String phone, String captchaId, String captchaCode) {
        // Selected before the request so this same dialog can be closed once any non-null response
        // arrives; the error path closes the session through dismissCaptcha instead.
        final CaptchaDialog captchaDialog = CaptchaManager.getInstance().selectCaptcha("LoginVerifyCodeActivity");
        UserCenterRequest request = UserCenter2345Manager.getInstance().sendCodeForPhoneLogin(phone, "quick", captchaId, captchaCode);
        if (request == null) {
            return;
        }
        showLoading("");
        request.execute(new JsonCallback<CommonV4Response<Void>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                UcLoginStatisticsUtils.sendLoginPageEvent("sjhlogin", "hqyzm", "unavailable", "", "");
                dismissLoading();
                CaptchaManager.getInstance().dismissCaptcha("LoginVerifyCodeActivity");
                if (view != null) {
                    ToastUtils2.showToastRes(view.getActivity(), R.string.send_failed);
                    view.showDialog("hqyzm", "failed");
                }
            }

            @Override
            public void onResponse(CommonV4Response<Void> response) {
                super.onResponse(response);
                dismissLoading();
                if (response == null) {
                    if (view != null) {
                        ToastUtils2.showToastRes(view.getActivity(), R.string.send_failed);
                        view.showDialog("hqyzm", "failed");
                    }
                    return;
                }
                // Only code 200 counts as sent. Success toasts and resets the view, and failure
                // shows the server code and message.
                if (response.code == 200) { // 请求验证码成功
                    if (view != null) {
                        ToastUtils2.showErrorToastRes(view.getActivity(), R.string.send_success);
                        view.reset();
                        view.showDialog("hqyzm", "success");
                    }
                } else { // 请求验证码失败
                    if (view != null) {
                        view.showDialog("hqyzm", "failed");
                        view.showError(response.code, response.message);
                    }
                }
                if (captchaDialog != null) {
                    captchaDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void loginByPhoneCode(String phone, String verifyCode) {
        // Runs only while view.isProcessing() is true; otherwise the call is ignored.
        if (view == null || !view.isProcessing()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
            ToastUtils2.showNetworkError(view.getActivity());
            return;
        }
        if (!view.handleResult(true, presenter)) {
            if (presenter != null) {
                presenter.prepareAccountLogin(phone, verifyCode);
            }
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().loginByPhoneCode(phone, verifyCode);
        if (request == null) {
            return;
        }
        // Statistics and loading come after the null check, so a request that cannot be built
        // leaves no spinner behind.
        UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "check", "", "");
        showLoading("登录中...");
        request.execute(new JsonCallback<CommonV4Response<LoginModelV4>>() {
            @Override
            public void onError(Exception e) {
                UcLoginStatisticsUtils.sendLoginPageEvent("sjhlogin", "login", "unavailable", "", "");
                dismissLoading();
                if (view != null) {
                    view.showError(-1, "");
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "failed", "", "");
                }
            }

            @Override
            public void onResponse(CommonV4Response<LoginModelV4> response) {
                super.onResponse(response);
                dismissLoading();
                if (view == null) {
                    return;
                }
                if (response == null) {
                    view.showError(-1, "");
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "failed", "", "");
                    return;
                }
                if (response.isSuccess()) {
                    // Success continues as login type 2, which later triggers savePhone and the
                    // "inputyzm" success event.
                    handleLoginResult(response.data, 2);
                    UcLoginStatisticsUtils.sendLoginPageEvent("yhzxdl", "", "ptdl");
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "ptdl", "", "");
                } else {
                    dismissLoading();
                    view.showError(response.code, response.message);
                    UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "failed", String.valueOf(response.code), "");
                }
            }
        });
    }

    @Override
    public void startLoadingCheck() {
        UcLog.i("checkLoading");
        // Posts the loading check to run 800 ms later on the handler's thread. If a third-party
        // login is still marked loading then, its loading UI is hidden. Without a handler, nothing
        // is scheduled.
        if (handler != null) {
            handler.postDelayed(() -> {
                sendDismissMessage();
            }, 800);
        }
    }

    /**
     * Must run on a thread with a Looper, because Handler(Callback) binds to the current thread's
     * looper. The interceptor gets this presenter as its listener before any login call.
     */
    public LoginPresenter(ViewCallback view) {
        this.view = view;
        presenter = createInterceptor();
        presenter.setListener(this);
        handler = new Handler(msg -> handleLoadingMessage(msg));
    }
}
