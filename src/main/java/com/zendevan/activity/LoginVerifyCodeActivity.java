/*
 * Verification-code step of phone login. launch passes the phone number in an intent extra, and
 * onCreate shows it formatted, registers an SMS observer that fills in received codes, and starts
 * a 60-second resend countdown. When a code is entered, loginPresenter.loginByPhoneCode runs, and
 * the presenter reports back through uiCallback, which drives the loading dialog, inline errors
 * and failure dialogs. The activity registers itself with UiOptionManager in onCreate and removes
 * itself in onDestroy, which also stops the countdown. Its UiOptionActionCallBack methods close
 * the screen.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.UiOptionActionCallBack;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.login2.LoginApi;
import com.zendevan.login2.LoginInterceptor;
import com.zendevan.login2.LoginPresenter;
import com.zendevan.module.sms.SmsCallback;
import com.zendevan.module.sms.SmsPresenter;
import com.zendevan.manager.UiOptionManager;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;
import com.zendevan.view.VerifyCodeEditView;
import com.zendevan.view.callback.EmptyCallback;

@SuppressWarnings("ALL")
public class LoginVerifyCodeActivity extends BaseActivity implements UiOptionActionCallBack {
    private String phoneNumber;
    private VerifyCodeEditView codeEditView;
    private LoginApi loginPresenter;
    private TextView hasSendTv;
    private TextView errorTv;
    private TextView resendTv;
    private TextView resendBtn;

    private Dialog mLoadingDialog;
    /**
     * Seconds left before a new code may be requested. startCountdown sets it to 60 and each tick
     * decrements it.
     */
    private int resendSec;

    /**
     * Both are created in onCreate; the countdown reposts the same runnable, so
     * removeCallbacks(runnable) cancels it.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * The view the LoginPresenter uses to reach this screen. It is built at field initialisation
     * and given to the presenter in onCreate.
     */
    EmptyCallback uiCallback = new EmptyCallback() {


        private void showFailureDialog(String msg) {
            if (!ContextUtils.checkContext(LoginVerifyCodeActivity.this)) {
                return;
            }
            //登录失败如果出现提示信息时,进行弹框口提示
            OneButtonDialog2 dialog = OneButtonDialog2.create(LoginVerifyCodeActivity.this);
            if (TextUtils.isEmpty(msg)) {
                dialog.setContentRes(R.string.uc_login_failed);
            } else {
                dialog.setContent(msg);
            }
            dialog.show();
        }

        @Override
        public boolean handleResult(boolean success, LoginInterceptor loginInterceptor) {
            return true;
        }

        @Override
        public boolean isProcessing() {
            // True only when both a typed code and a phone number are present, for example code
            // "1234" with a stored number; an empty code gives false even with a number.
            if (codeEditView != null) {
                if (TextUtils.isEmpty(codeEditView.getCodeText())) {
                    return false;
                } else {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public String getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        public void dismissLoading() {
            ToastUtils2.dismissDialog(mLoadingDialog);
            // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
            // jump.
            if (errorTv != null) {
                errorTv.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void showLoading() {
            UserCenterSDK.getInstance().finishLoginActivity();
        }

        @Override
        public void onBack() {
            ToastUtils2.dismissDialog(mLoadingDialog);
        }

        @Override
        public void reset() {
            // Starts the resend countdown again from 60 with a new runnable.
            applyDarkGuide();
        }

        @Override
        public Activity getActivity() {
            return LoginVerifyCodeActivity.this;
        }

        @Override
        public void showError(int type, String error) {
            // Type 303 keeps the user on this screen: the message appears inline and the code
            // boxes are cleared for a retry. Any other type hides the inline error and shows a
            // modal dialog, or the default failure text when the message is empty.
            if (type == 303) {
                if (errorTv != null) {
                    errorTv.setText(error);
                    errorTv.setVisibility(View.VISIBLE);
                }
                codeEditView.clearCode();
            } else {
                if (errorTv != null) {
                    errorTv.setVisibility(View.INVISIBLE);
                }
                showFailureDialog(error);
            }
        }

        @Override
        public boolean isValid() {
            if (TextUtils.isEmpty(phoneNumber)) {
                return false;
            }
            return true;
        }

        @Override
        public void showMessage(String message) {
            // A new dialog is created only when none is showing, so repeated calls reuse the
            // visible one instead of stacking dialogs.
            if (mLoadingDialog == null
                    || !mLoadingDialog.isShowing()) {
                mLoadingDialog = ToastUtils2.createDialog(LoginVerifyCodeActivity.this, message);
            }
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        public void showDialog(String pageId, String dialogId) {
            UcLoginStatisticsUtils.sendLoginPageEvent("sjhlogin", pageId, dialogId, "", "");
        }

        @Override
        public void showConfirmDialog(String pageId, String dialogId, String confirmId) {
            UcLoginStatisticsUtils.sendLoginPageEvent("sjhlogin", pageId, dialogId, confirmId, "");
        }
    };

    /**
     * Builds the countdown tick and starts it. Each tick decrements resendSec, updates the label
     * and reposts itself one second later while time remains; at 0 it swaps the label for the
     * resend button.
     */
    private void applyDarkGuide() {
        runnable = new Runnable() {
            @Override
            public void run() {
                resendSec--;
                if (resendTv != null) {
                    resendTv.setText(getString(R.string.uc_verity_code_resend_wait_sec, resendSec));
                }
                if (resendSec > 0 && handler != null) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                }
            }
        };
        startCountdown();
    }

    /**
     * The label shows "60" at once and the first decrement happens one second later, so the button
     * returns after about 60 ticks.
     */
    private void startCountdown() {
        resendSec = 60;
        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
        // The resendTv check also covers resendBtn; both are looked up together in onCreate.
        if (resendTv != null) {
            resendTv.setVisibility(View.VISIBLE);
            resendBtn.setVisibility(View.GONE);
            resendTv.setText(getString(R.string.uc_verity_code_resend_wait_sec, resendSec));
        }

    }


    /**
     * Cancelling the pending tick before touching views stops the runnable from running after
     * onDestroy.
     */
    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (resendTv != null) {
            resendTv.setVisibility(View.GONE);
            resendBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected int provideContentView() {
        return R.layout.uc_activity_login_verify_code_layout;
    }

    @Override
    protected void onViewInitialized() {

    }

    private void onCloseClicked(View v) {
        UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "close", "click", "", "");
        finish();
    }

    @Override
    public void clearEditText() {
        finish();
    }

    @Override
    public void enterNextPage() {
        finish();
    }

    @Override
    public void hideLoadingDlg() {
        ToastUtils2.dismissDialog(mLoadingDialog);
    }

    /**
     * Each input event with a non-empty code and a known phone number starts a login attempt;
     * empty input is ignored.
     */
    private void onCodeInput(CharSequence s) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!TextUtils.isEmpty(s)) {
                String smsCode = s.toString();
                loginPresenter.loginByPhoneCode(phoneNumber, smsCode);
            }
        }
    }

    /**
     * Requests a new code for the stored number; the three trailing arguments are passed as empty
     * strings.
     */
    private void onGetCodeClicked(View v) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            loginPresenter.sendVerifyCode(this, phoneNumber, "", "", "");
            UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "hqyzm", "click", "", "");
        }
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100 is handled, and a null intent is ignored. When canSkip is true,
        // processData is cleared before the model is handed back to the presenter with loginType
        // (0 if absent); otherwise the screen closes.
        if (requestCode == 100) {
            if (intent != null) {
                LoginModelV4 loginModelV4 = (LoginModelV4) intent.getSerializableExtra("loginmodelv4");
                boolean canSkip = intent.getBooleanExtra("canSkip", false);

                if (canSkip) {
                    loginModelV4.processData = null;
                    int loginType = intent.getIntExtra("loginType", 0);
                    loginPresenter.handleLoginResult(loginModelV4, loginType);
                } else {
                    finish();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiOptionManager.getInstance().removeCallback(this);
        this.stopCountdown();
    }

    /**
     * Does nothing without a context and a non-empty number. A non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK, because Android requires it to start an activity from outside an
     * activity.
     */
    public static void launch(Context context, String phoneNum) {
        if (context != null && !TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(context, LoginVerifyCodeActivity.class);
            intent.putExtra("extra_key_phone_num", phoneNum);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiOptionManager.getInstance().addCallback(this);
        UcLoginStatisticsUtils.sendLoginPageEvent("inputyzm", "yzm", "show", "", "");
        SmsPresenter smsPresenter = SmsPresenter.create(this)
                .setBindType(new SmsCallback() {
                    @Override
                    public void onCodeReceived(final String code) {
                        if (codeEditView != null) {
                            codeEditView.setCodeText(code);
                        }
                    }
                });
        smsPresenter.registerSmsObserverAsync();
        // Handler and views are set up before applyDarkGuide at the end, because the countdown
        // posts to the handler and writes to resendTv.
        handler = new Handler();
        loginPresenter = new LoginPresenter(uiCallback);
        hasSendTv = findViewById(R.id.verifyCodeHasSendTv);
        errorTv = findViewById(R.id.verifyCodeErrorTv);
        resendTv = findViewById(R.id.verifyCodeResendTv);
        resendBtn = findViewById(R.id.verifyCodeResendBtn);

        codeEditView = findViewById(R.id.VerifyCodeEt);

        Intent intent = getIntent();
        if (intent == null) {
            UcLog.e("LoginVerifyCodeActivity", "LoginVerifyCodeActivity receive intent is NULL");
            finish();
            return;
        }
        phoneNumber = intent.getStringExtra("extra_key_phone_num");
        // Only an 11-character number is reformatted. The space goes in at index 7 before index 3,
        // so the first insert does not shift the second, for example "12345678901" becomes
        // "1234567 8901" and then "123 4567 8901".
        if (phoneNumber != null && phoneNumber.length() == 11) {
            StringBuilder sb = new StringBuilder(phoneNumber);
            sb.insert(7, ' ');
            sb.insert(3, ' ');
            hasSendTv.setText(getString(R.string.uc_verify_code_has_send, sb.toString()));
        }

        codeEditView.setOnInputListener(s -> onCodeInput(s));
        resendBtn.setOnClickListener(v -> onGetCodeClicked(v));
        findViewById(R.id.iv_close).setOnClickListener(v -> onCloseClicked(v));
        applyDarkGuide();
    }
}
