/*
 * Shows a masked version of the currently bound email and verifies the user through a code sent to
 * it, as the first step of changing that email. The send button first runs a captcha check through
 * CaptchaManager, and only then does sendVerifyCode request the code. On success, codeSent is set
 * and applyDarkGuide starts a 60-second resend countdown driven by handler and countDownRunnable.
 * The next button submits the typed code only once codeSent is true; a successful check opens
 * ModifyBindedEmailByEmailModifyActivity with the returned token and closes this screen. onStop
 * and onDestroy both stop the countdown.
 */
package com.zendevan.activity;

import android.content.Intent;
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
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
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
 * 步骤1：通过旧邮箱修改已绑定邮箱
 */
public class ModifyBindedEmailByEmailActivity extends BaseActivity {

    /**
     * Currently bound address, read from the "extra_email" intent extra in onCreate before
     * initViews masks it for display.
     */
    private String email;

    private TextView emailView;

    private Button nextButton;

    /**
     * True while the code field holds any text; the code field's watcher keeps it current and
     * updateNextButton pushes it to the next button.
     */
    private boolean nextEnabled = false;

    private EditText verifyCodeInput;

    private Button sendCodeButton;

    private TextView tipView;

    private ImageView clearCodeView;

    private TitleBarView titleBar;

    @Override
    protected int provideContentView() {
        return R.layout.activity_modify_binded_email_by_email_belongto_uc2345;
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void onViewInitialized() {

    }

    /**
     * Enables the next button on non-empty input alone; whether a code was requested is checked
     * later, on click.
     */
    private void updateNextButton() {
        nextButton.setEnabled(nextEnabled);
    }

    private void initListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                finish();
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
                nextEnabled = !TextUtils.isEmpty(editable);
                updateNextButton();
            }
        });
        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which disables the next button
                // again.
                verifyCodeInput.setText("");
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("hqyzm", "click");
                // The captcha session id is this class's name. Only a successful captcha leads to
                // a code request, with the id from getCaptchaId(success) and the captcha value
                // handed to sendVerifyCode.
                CaptchaManager.getInstance().checkCaptcha(ModifyBindedEmailByEmailActivity.this, CaptchaRequest.forSessionId("ModifyBindedEmailByEmailActivity"), new CaptchaCallback() {
                    @Override
                    public void onSuccess(String captcha, boolean success) {
                        sendVerifyCode(CaptchaManager.getInstance().getCaptchaId(success), captcha);
                    }

                    // onError and onFailure show different messages: a request-failed string here,
                    // a validation-failed string below.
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
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the click when UcUiUtils.isRapidRepeat(300L) returns true, so a quick
                // double tap does not send two verification requests.
                if (UcUiUtils.isRapidRepeat(300L)) {
                    return;
                }
                if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                    return;
                }
                // codeSent turns true only after sendVerifyCode succeeds in this activity
                // instance, so a code typed without a prior request here is rejected with a
                // prompt.
                if (!codeSent) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                    return;
                }
                trackEvent("next", "click");
                UserCenterRequest request = UserCenter2345Manager.getInstance().emailCheckVerifyCodeV4(UserCenterConfig.syncCode, UserCenterConfig.fp, verifyCodeInput.getText().toString());
                // A null request ends the click with no message.
                if (request == null) {
                    return;
                }

                request.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
                    @Override
                    public void onResponse(CommonV4Response<CommonEntity> response) {
                        super.onResponse(response);
                        if (response == null) {
                            return;
                        }

                        // The token from the response is the only state handed to the next step,
                        // which reads it as the "token" extra; finish removes this step so back
                        // from the next step does not return here.
                        if (response.isSuccess()) {
                            Intent intent = new Intent(ModifyBindedEmailByEmailActivity.this, ModifyBindedEmailByEmailModifyActivity.class);
                            intent.putExtra("token", response.data.token);
                            startActivity(intent);
                            finish();
                        } else {
                            // On failure the server message is shown only when it is non-empty;
                            // otherwise nothing is shown.
                            if (!TextUtils.isEmpty(response.message)) {
                                ToastUtils2.showToast(getApplicationContext(), response.message);
                            }
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        verifyCodeInput = findViewById(R.id.etVerifyCode);
        tipView = findViewById(R.id.txt_tip);
        sendCodeButton = findViewById(R.id.btnSendVerifyCode);
        nextButton = findViewById(R.id.btnNext);
        UcUiUtils.applyButtonStyle(this, nextButton);
        clearCodeView = findViewById(R.id.img_clear_code);
        emailView = findViewById(R.id.tvEmail);
        // email must already be set at this point; maskAccount formats it before display.
        emailView.setText("已绑定邮箱：" + PhoneUtils.maskAccount(email));
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("邮箱验证");
        titleBar.setBtnRightVisibility(View.GONE);

        // When a non-empty official email is configured that differs from the default domain
        // literal, every occurrence of that literal in the help text is replaced with it; an empty
        // or equal value keeps the resource text as is.
        if (!TextUtils.isEmpty(UserCenterConfig.officialEmail) && !TextUtils.equals("2345.com", UserCenterConfig.officialEmail)) {
            tipView.setText(getString(R.string.help_email_msg).replace("2345.com", UserCenterConfig.officialEmail));
        } else {
            tipView.setText(R.string.help_email_msg);
        }
    }

    /**
     * Created in onCreate before the views; startCountdown and stopCountdown skip it while it is
     * null.
     */
    private Handler handler;

    /**
     * Built by applyDarkGuide; it reposts itself each second until countdown reaches zero.
     */
    private Runnable countDownRunnable;

    /**
     * Seconds left before the send button is re-enabled.
     */
    private int countdown;

    /**
     * Resets to 60 and schedules the first tick one second later, disabling the send button so no
     * second code can be requested meanwhile.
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
     * Removes pending ticks of the current countDownRunnable and restores the send button to
     * enabled with the plain resend label; it runs when the countdown ends as well as from onStop
     * and onDestroy.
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
        // The email extra must be read before initViews, which displays it, and handler must exist
        // before any countdown starts.
        email = getIntent().getStringExtra("extra_email");
        handler = new Handler();
        initViews();
        initListeners();
        trackEvent("", "show");
    }

    /**
     * Set only in sendVerifyCode's success branch and never reset, so one successful request
     * allows any number of verify attempts.
     */
    private boolean codeSent;

    // 开始重新发送倒计时
    protected void applyDarkGuide() {
        // Each call builds a fresh runnable before startCountdown posts it. Trace: countdown
        // starts at 60, the first tick after one second shows 59s, the sixtieth tick shows 0s, and
        // stopCountdown then re-enables the button with the plain label.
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

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the countdown and re-enables the send button, so on return
        // the user can request a new code at once.
        stopCountdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    /**
     * Every event on this page is reported under the page name "jbyxyxyz"; an empty position marks
     * page-level events such as "show".
     */
    private void trackEvent(String position, String eventType) {
        StatisticsBuilder.create().setPageName("jbyxyxyz").setPosition(position).setEventId(eventType).send();

    }

    private void sendVerifyCode(String captchaId, String captcha) {
        // Requests a code with the scene "oldBind"; unlike the new-address step, the token and
        // address arguments are empty strings.
        UserCenterRequest request = UserCenter2345Manager.getInstance().emailSendVerifyCodeV4(UserCenterConfig.syncCode, UserCenterConfig.fp, "", "oldBind", "", captchaId, captcha);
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
                // On success, codeSent is set before applyDarkGuide starts the countdown; a
                // non-success reply leaves both untouched and shows the server message, if any.
                if (response.isSuccess()) {
                    ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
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
