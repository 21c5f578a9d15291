/*
 * Lets a signed-in user bind an email address to their account by requesting a verification code
 * and then submitting it. onCreate creates the Handler, looks up the views, attaches the listeners
 * and logs a page view. A valid email enables the send button, which first shows a captcha; a
 * passed captcha sends a code request, and a successful request starts a 60-second countdown and
 * sets codeRequested. Bind submits the email and code. On success it notifies the SDK's user-info
 * callback and closes the page. The flag fields and the countdown state are shared between the
 * text watchers, the click handlers and the network callbacks.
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
 * Page for binding an email address with a verification code.
 */

public class BindEmailActivity extends BaseActivity {
    private TitleBarView titleBar;
    private EditText emailEditText;
    private EditText verifyCodeEditText;
    private TextView tipTextView;
    private Button sendCodeButton;
    private Button bindButton;
    private ImageView clearCodeImage;
    private ImageView clearEmailImage;

    /**
     * True only when the email field is non-empty and PhoneUtils.isEmail accepts it; the email
     * watcher recomputes it on each edit.
     */
    private boolean emailValid = false;
    /**
     * True when the code field holds any text; no length or format check is applied.
     */
    private boolean codeFilled = false;
    /**
     * Set only after a successful send-code response and never cleared, so a later email edit
     * keeps it true.
     */
    private boolean codeRequested;

    /**
     * Created in onCreate; the null checks in startCountdown and stopCountdown cover calls made
     * before that.
     */
    private Handler handler;
    /**
     * Seconds left on the resend countdown; startCountdown sets it to 60 and each tick lowers it
     * by one.
     */
    private int countdownSeconds;
    private Runnable countdownRunnable;

    /**
     * Empty; all view setup happens in onCreate through initViews and bindListeners.
     */
    @Override
    protected void bindEvent() {

    }

    @Override
    protected void onViewInitialized() {

    }

    /**
     * Must run before bindListeners, which uses every view field found here.
     */
    private void initViews() {
        emailEditText = (EditText) findViewById(R.id.etEmail);
        verifyCodeEditText = (EditText) findViewById(R.id.etVerifyCode);
        tipTextView = (TextView) findViewById(R.id.txt_tip);
        sendCodeButton = (Button) findViewById(R.id.btnPhoneSendBindCode);
        bindButton = (Button) findViewById(R.id.btnBinding);
        clearCodeImage = (ImageView) findViewById(R.id.img_clear_code);
        clearEmailImage = (ImageView) findViewById(R.id.img_clear_email);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("绑定邮箱");
        titleBar.setBtnRightVisibility(View.GONE);
        UcUiUtils.applyButtonStyle(this, bindButton);

        // When a non-empty official email domain differs from the domain text built into the help
        // string, that text is replaced with the configured value; otherwise the string resource
        // is shown unchanged.
        if (!TextUtils.isEmpty(UserCenterConfig.officialEmail) && !TextUtils.equals("2345.com", UserCenterConfig.officialEmail)) {
            tipTextView.setText(getString(R.string.help_email_msg).replace("2345.com", UserCenterConfig.officialEmail));
        } else {
            tipTextView.setText(R.string.help_email_msg);
        }
    }

    @Override
    protected void performDataRequest() {

    }

    /**
     * Sends one statistics event under a fixed page name; the position may be empty, as in the
     * bind and show events.
     */
    private void logEvent(String zidx, String eventid) {
        StatisticsBuilder.create().setPageName("bdyx")
                .setPosition(zidx)
                .setEventId(eventid).send();
    }

    private void bindListeners() {

        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("return", "click");
                finish();
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed on every edit, so both buttons always reflect the current text.
                emailValid = !TextUtils.isEmpty(editable) && PhoneUtils.isEmail(editable.toString());
                refreshSendButton();
                refreshBindButton();

                // The clear icon is shown only when the field has text and also has focus; the
                // focus listener below applies the same rule when focus changes.
                if (!TextUtils.isEmpty(editable) && emailEditText.hasFocus()) {
                    clearEmailImage.setVisibility(View.VISIBLE);
                } else {
                    clearEmailImage.setVisibility(View.GONE);
                }
            }
        });

        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(emailEditText.getText()) && hasFocus) {
                    clearEmailImage.setVisibility(View.VISIBLE);
                } else {
                    clearEmailImage.setVisibility(View.GONE);
                }
            }
        });

        clearEmailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which resets emailValid and disables
                // both buttons.
                emailEditText.setText("");
            }
        });

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                codeFilled = !TextUtils.isEmpty(editable);
                refreshBindButton();
            }
        });

        clearCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEditText.setText("");
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("hqyzm", "click");
                // A captcha must pass before any code is requested. The captcha id depends on
                // whether the captcha passed was V4, so it is fetched inside onSuccess.
                CaptchaManager.getInstance().showCaptcha(BindEmailActivity.this, CaptchaRequest.forSessionId("BindEmailActivity"), new CaptchaCallback() {
                    @Override
                    public void onSuccess(String captchaValue, boolean isV4) {
                        String captchaId = CaptchaManager.getInstance().getCaptchaId(isV4);
                        requestVerifyCode(captchaId, captchaValue);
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
            public void onClick(View v) {
                // The click is logged before the guards, so even blocked attempts are counted.
                logEvent("bd", "click");
                //bind
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    return;
                }

                if (TextUtils.isEmpty(verifyCodeEditText.getText())) {
                    return;
                }

                // Requires at least one successful code send for this page; the check does not tie
                // that send to the email now entered.
                if (!codeRequested) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                    return;
                }

                // Captured as final strings so the async callback can report the exact email that
                // was submitted.
                final String email = emailEditText.getText().toString();
                final String verifyCode = verifyCodeEditText.getText().toString();
                UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().emailEditV4(UserCenterConfig.syncCode, UserCenterConfig.fp, verifyCode, email, "");
                // A null request means nothing was sent, and the user gets no message.
                if (userCenterRequest == null) {
                    return;
                }

                userCenterRequest.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
                    
                    
                    

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        logEvent("", "bdfailed");
                        ToastUtils2.showToast(getApplicationContext(), ResourceUtils.getString(R.string.uc_bind_phone_failed));
                    }

                    @Override
                    public void onResponse(CommonV4Response<CommonEntity> response) {
                        super.onResponse(response);

                        // A null response ends the flow silently, with no toast and no event.
                        if (response == null) {
                            return;
                        }

                        if (response.isSuccess()) {
                            logEvent("", "bdsuccess");
                            ToastUtils2.showErrorToast(getApplicationContext(), "绑定成功");
                            // The callback is optional; when present, it is told the new email
                            // before the page closes.
                            UserInfoChangedCallback userInfoChangedCallback = UserCenterSDK.getInstance().getUserInfoChangedCallback();
                            if (userInfoChangedCallback != null) {
                                userInfoChangedCallback.onEmailChanged(email);
                            }
                            finish();
                        } else {
                            // On failure the server's message is shown as given, even if it is
                            // empty.
                            ToastUtils2.showToast(getApplicationContext(), response.message);
                            logEvent("", "bdfailed");
                        }
                    }

                });
            }
        });
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_bind_email_belongto_uc2345;
    }

    /**
     * Order matters: handler must exist before the countdown can post, and views must be found
     * before listeners are attached.
     */
    @Override protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initViews();
        bindListeners();
        logEvent("", "show");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable cannot touch the button after the page is
        // destroyed.
        stopCountdown();
    }

    /**
     * Rebuilds the tick runnable on each successful send and then starts the countdown. The
     * runnable reposts itself every second until the count reaches zero.
     */
    protected void applyDarkGuide() {
        
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: the count starts at 60, the first tick after one second shows 59s, and
                // the tick that reaches 0 shows 0s and then calls stopCountdown. That makes 60
                // ticks in all.
                countdownSeconds--;
                sendCodeButton.setText("重新发送(" + countdownSeconds + "s)");
                if (countdownSeconds > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    stopCountdown();
                }
            }
        };
        startCountdown();
    }
    
    

    /**
     * The button is disabled and shows the full 60s at once, because the first decrement only
     * happens one second later.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("重新发送(" + 60 + "s)");
        }
    }

    /**
     * Cancels pending ticks and re-enables the button with the resend label; it is also reached
     * when the countdown ends normally.
     */
    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
        }
    }

    /**
     * Any edit that leaves the email valid cancels a running countdown, so the user can request a
     * new code at once. An invalid email only disables the button, and a running countdown keeps
     * ticking.
     */
    private void refreshSendButton() {
        if (emailValid) {
            stopCountdown();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
        } else {
            sendCodeButton.setEnabled(false);
        }
    }

    private void refreshBindButton() {
        // Both inputs must be ready. codeRequested is checked separately on click, so that a toast
        // can explain why nothing happens.
        bindButton.setEnabled(codeFilled && emailValid);
    }

    private void requestVerifyCode(String captchaId, String captchaValue) {
        // Guards against the field being cleared while the captcha was showing.
        if (TextUtils.isEmpty(emailEditText.getText())) {
            return;
        }

        // The request is tagged with the purpose bind. The email is read again here, so it may
        // differ from the email shown when the captcha opened.
        UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().emailSendVerifyCodeV4(UserCenterConfig.syncCode, UserCenterConfig.fp, "", "bind", emailEditText.getText().toString(), captchaId, captchaValue);
        if (userCenterRequest == null) {
            return;
        }

        userCenterRequest.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
            
            
            

            @Override
            public void onError(Exception e) {
                super.onError(e);
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
            }

            @Override
            public void onResponse(CommonV4Response<CommonEntity> resp) {
                super.onResponse(resp);

                if (resp == null) {
                    return;
                }

                // Only a successful send unlocks binding and starts the countdown; on failure the
                // send button stays enabled for a retry.
                if (resp.isSuccess()) {
                    ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
                    codeRequested = true;
                    applyDarkGuide();
                } else if (!TextUtils.isEmpty(resp.message)) {
                    ToastUtils2.showToast(getApplicationContext(), resp.message);
                }
            }
        });
    }
}
