/*
 * Second step of changing the bound email: the user enters a new address and a code, and the
 * change is submitted with the token handed over by the first step. The new-address field drives
 * emailValid, which gates the send button; emailValid and verifyCodeFilled together gate the bind
 * button. Sending goes through the same captcha check as step 1, then sendVerifyCode requests a
 * code for the typed address and, on success, sets codeSent and starts a 60-second countdown. A
 * successful bind notifies the registered UserInfoChangedCallback with the new address and closes
 * the screen.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.PhoneUtils;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonEntity;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.ui.base.BaseActivity;

/**
 * 步骤2：通过绑定邮箱修改已绑定邮箱
 */
public class ModifyBindedEmailByEmailModifyActivity extends BaseActivity {

    /**
     * Token from the "token" extra, supplied by ModifyBindedEmailByEmailActivity after the old
     * address is verified; it is sent with both the code request and the final edit.
     */
    private String token;

    private EditText newEmailInput;

    private Button bindButton;

    /**
     * True only when the new-address field is non-empty and PhoneUtils.isEmail accepts its text.
     */
    private boolean emailValid = false;

    /**
     * True while the code field holds any text; no format check is made.
     */
    private boolean verifyCodeFilled = false;

    private EditText verifyCodeInput;

    private Button sendCodeButton;

    private TextView tipView;

    private ImageView clearCodeView;

    private TitleBarView titleBar;

    private ImageView clearEmailView;

    @Override
    protected int provideContentView() {
        return R.layout.activity_bind_email_belongto_uc2345;
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void onViewInitialized() {
    }

    /**
     * The send button depends only on a valid address, so a code can be requested before anything
     * is typed in the code field.
     */
    private void updateSendButton() {
        sendCodeButton.setEnabled(emailValid);
    }

    /**
     * Both flags must hold; for example, a valid address with an empty code field leaves bind
     * disabled.
     */
    private void updateBindButton() {
        bindButton.setEnabled(verifyCodeFilled && emailValid);
    }

    private void initListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                finish();
            }
        });
        newEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit recomputes validity and refreshes both buttons, so an address that
                // becomes invalid also disables bind even when a code is entered.
                emailValid = !TextUtils.isEmpty(editable) && PhoneUtils.isEmail(editable.toString());
                updateSendButton();
                updateBindButton();
                // The clear icon shows only for non-empty text in a focused field; the focus
                // listener below applies the same rule when focus changes without an edit.
                if(!TextUtils.isEmpty(editable)&&newEmailInput.hasFocus()){
                    clearEmailView.setVisibility(View.VISIBLE);
                }else {
                    clearEmailView.setVisibility(View.GONE);
                }
            }
        });
        newEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(newEmailInput.getText()) && hasFocus) {
                    clearEmailView.setVisibility(View.VISIBLE);
                } else {
                    clearEmailView.setVisibility(View.GONE);
                }
            }
        });
        clearEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which clears emailValid, disables both
                // buttons and hides this icon.
                newEmailInput.setText("");
            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                verifyCodeFilled = !TextUtils.isEmpty(editable);
                updateBindButton();
            }
        });
        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the code watcher, which disables bind.
                verifyCodeInput.setText("");
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("hqyzm", "click");
                // The captcha session id differs from step 1's, and only onSuccess goes on to
                // request a code.
                CaptchaManager.getInstance().checkCaptcha(ModifyBindedEmailByEmailModifyActivity.this, CaptchaRequest.forSessionId("ModifyBindedEmailByEmailModifyActivity"), new CaptchaCallback() {
                    @Override
                    public void onSuccess(String captcha, boolean success) {
                        sendVerifyCode(CaptchaManager.getInstance().getCaptchaId(success), captcha);
                    }

                    @Override
                    public void onError() {
                        ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_vercode_validate_failed);
                    }
                });
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is tracked before any checks, so it is reported even when the click is
                // then ignored.
                trackEvent("bd", "click");
                // This check tests only emptiness, not the address format.
                if (TextUtils.isEmpty(newEmailInput.getText()) || TextUtils.isEmpty(verifyCodeInput.getText())) {
                    return;
                }
                // codeSent becomes true only after a successful code request in this instance and
                // is never reset.
                if (!codeSent) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                    return;
                }
                // Held in a final local so the callback reports the address that was submitted,
                // even if the field is edited before the reply arrives.
                final String newEmail = newEmailInput.getText().toString();
                String verifyCode = verifyCodeInput.getText().toString();
                // The token from step 1 ties this edit to the earlier verification of the old
                // address.
                UserCenterRequest request = UserCenter2345Manager.getInstance().emailEditV4(UserCenterConfig.syncCode, UserCenterConfig.fp, verifyCode, newEmail, token);
                if (request == null) {
                    return;
                }

                request.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
                    // Network errors and non-success replies are both tracked as "bdfailed"; only
                    // this error path shows the fixed failure string.
                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                        trackEvent("", "bdfailed");
                        ToastUtils2.showToast(getApplicationContext(), ResourceUtils.getString(R.string.uc_bind_phone_failed));
                    }

                    @Override
                    public void onResponse(CommonV4Response<CommonEntity> response) {
                        super.onResponse(response);
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccess()) {
                            trackEvent("", "bdsuccess");
                            ToastUtils2.showErrorToast(getApplicationContext(), "绑定成功");
                            // The callback is optional; when none is registered, the change is
                            // shown only by the toast before the screen closes.
                            UserInfoChangedCallback callback = UserCenterSDK.getInstance().getUserInfoChangedCallback();
                            if (callback != null) {
                                callback.onEmailChanged(newEmail);
                            }
                            finish();
                        } else {
                            trackEvent("", "bdfailed");
                            if (!TextUtils.isEmpty(response.message)) {
                                ToastUtils2.showToast(getApplicationContext(), response.message);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The tip text gets the same official-email substitution as in step 1.
     */
    private void initViews() {
        newEmailInput = findViewById(R.id.etEmail);
        verifyCodeInput = findViewById(R.id.etVerifyCode);
        tipView = findViewById(R.id.txt_tip);
        sendCodeButton = findViewById(R.id.btnPhoneSendBindCode);
        bindButton = findViewById(R.id.btnBinding);
        clearCodeView = findViewById(R.id.img_clear_code);
        clearEmailView = findViewById(R.id.img_clear_email);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定邮箱");
        titleBar.setBtnRightVisibility(View.GONE);
        UcUiUtils.applyButtonStyle(this, bindButton);

        if (!TextUtils.isEmpty(UserCenterConfig.officialEmail) && !TextUtils.equals("2345.com", UserCenterConfig.officialEmail)) {
            tipView.setText(getString(R.string.help_email_msg).replace("2345.com", UserCenterConfig.officialEmail));
        } else {
            tipView.setText(R.string.help_email_msg);
        }
    }

    private Handler handler;

    private Runnable countDownRunnable;

    private int countdown;

    /**
     * Same countdown as step 1: 60 seconds, first tick one second after start, send button
     * disabled meanwhile.
     */
    private void startCountdown() {
        countdown = 60;
        if (handler != null) {
            handler.postDelayed(countDownRunnable, 1000);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("重新发送(60s)");
        }
    }

    /**
     * Besides ending the countdown, this re-enables the send button whatever emailValid holds; the
     * next edit of the address field applies emailValid again.
     */
    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countDownRunnable);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request; a missing extra leaves token null, and that value is what the
        // later calls receive.
        token = getIntent().getStringExtra("token");
        handler = new Handler();
        initViews();
        initListeners();
        trackEvent("", "show");
    }

    private boolean codeSent;

    // 开始重新发送倒计时
    protected void applyDarkGuide() {
        // Builds a new tick runnable on each call; after 60 ticks, the last one showing 0s,
        // stopCountdown restores the button.
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                sendCodeButton.setText("重新发送(" + countdown + "s)");
                if (countdown > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                }
            }
        };
        startCountdown();
    }

    /**
     * Only onDestroy stops the countdown here; with no onStop override, ticks keep updating the
     * button while the screen is hidden.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    private void trackEvent(String position, String eventType) {
        // Events on this page use the page name "bdyx".
        StatisticsBuilder.create().setPageName("bdyx").setPosition(position).setEventId(eventType).send();
    }

    private void sendVerifyCode(String captchaId, String captcha) {
        // Only emptiness is checked before requesting; an empty address ends the request silently
        // with no toast.
        if (TextUtils.isEmpty(newEmailInput.getText())) {
            return;
        }
        // Requests a code with the scene "newBind", the step-1 token and the typed address.
        UserCenterRequest request = UserCenter2345Manager.getInstance().emailSendVerifyCodeV4(UserCenterConfig.syncCode, UserCenterConfig.fp, token, "newBind", newEmailInput.getText().toString(), captchaId, captcha);
        if (request == null) {
            return;
        }

        request.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
            }

            @Override
            public void onResponse(CommonV4Response<CommonEntity> response) {
                super.onResponse(response);
                if (response == null) {
                    return;
                }
                // Unlike step 1, no success toast is shown; the countdown alone signals that a
                // code was sent.
                if (response.isSuccess()) {
                    codeSent = true;
                    applyDarkGuide();
                } else {
                    if (!TextUtils.isEmpty(response.message)) {
                        ToastUtils2.showToast(getApplicationContext(), response.message);
                    }
                }
            }
        });
    }
}
