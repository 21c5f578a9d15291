/*
 * Lets a user recovering a password prove control of the bound mailbox. The caller supplies
 * "email" and "username" extras. A captcha check gates a request that mails a verification code,
 * and a second request trades the typed code for a token that is passed to PwdResetActivity. The
 * codeSent flag is set only after a send succeeds, and it blocks code submission until then. A
 * one-second tick task, built in applyDarkGuide and run through the BaseActivity handler helpers,
 * keeps the resend button disabled for 60 seconds after each successful send.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zendevan.library1.model.TokenModel;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.ui.base.BaseActivity;

public class PwdGetByEmail extends BaseActivity implements View.OnClickListener {

    private String email;
    private String username;
    private TitleBarView titleBar;
    private TextView pwdTipText;
    private TextView tipText;
    private EditText msgCodeInput;
    private ImageView clearMsgButton;
    private Button getMsgCodeButton;
    private Button nextButton;
    private int countdown;
    private Runnable countdownTask;
    private boolean codeSent;

    /**
     * 导航到密码重置页面
     */
    private void navigateToReset(String token) {
        // A null or empty token leaves the user on this screen with no message; only a non-empty
        // token moves on to the reset page.
        if (!StringUtils.isEmpty(token)) {
            Intent intent = new Intent(this, PwdResetActivity.class);
            intent.putExtra("userName", username);
            intent.putExtra("token", token);
            startActivity(intent);
            // Finishing here removes this page from the back stack, so Back on the reset page does
            // not return to code entry.
            finish();
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("邮箱验证");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log事件
                trackEvent("return", "click");
                // The back arrow logs a "return" click before closing; no request in flight is
                // cancelled.
                finish();
            }
        });
        pwdTipText = findViewById(R.id.txt_get_pwd_tip);
        tipText = findViewById(R.id.txt_tip);
        msgCodeInput = findViewById(R.id.et_msg_code);
        clearMsgButton = findViewById(R.id.img_clear_msg);
        getMsgCodeButton = findViewById(R.id.btn_get_msg_code);
        nextButton = findViewById(R.id.btn_next);
        UcUiUtils.applyButtonStyle(this, nextButton);

        clearMsgButton.setOnClickListener(this);
        getMsgCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The configured official address is used only when it is non-empty and differs from the
        // literal; replace() then swaps every occurrence of that literal in the resource text.
        // Otherwise the resource text is shown unchanged.
        if (!TextUtils.isEmpty(UserCenterConfig.officialEmail) && !TextUtils.equals("accounts.example", UserCenterConfig.officialEmail)) {
            String msg = getString(R.string.help_email_msg).replace("accounts.example", UserCenterConfig.officialEmail);
            tipText.setText(msg);
        } else {
            tipText.setText(R.string.help_email_msg);
        }
        msgCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled whenever at least one character is present; the code's length
                // and content are left for the server to judge.
                nextButton.setEnabled(!TextUtils.isEmpty(s) && s.length() > 0);
            }
        });
    }

    /**
     * 服务器请求，校验验证码
     */
    private void submitCode() {
        String code = msgCodeInput.getText().toString();

        // An empty code returns silently, with no toast.
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // codeSent is never reset to false, so after one successful send any later code may be
        // submitted, even after the countdown ends.
        if (!codeSent) {
            ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
            return;
        }

        // The account is named by username together with the channel literal "email"; a null
        // request means nothing is sent and the user gets no feedback.
        final UserCenterRequest request = UserCenter2345Manager.getInstance()
                .checkCodeForFindPasswordV4(username, "email", code);
        if (request == null) return;
        request.execute(new JsonCallback<CommonV4Response<TokenModel>>() {

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Transport or parsing failures show a generic toast and log an "unavailable"
                // event for this page.
                ToastUtils2.showToast(getApplicationContext(), getApplicationContext().getString(R.string.request_exception));
                UcLoginStatisticsUtils.sendLoginPageEvent("zhmmyxyz", "check", "unavailable");
            }

            @Override
            public void onResponse(CommonV4Response<TokenModel> response) {
                super.onResponse(response);
                if (response == null) {
                    return;
                }
                // On success the returned token goes to navigateToReset; on failure the server's
                // own message is shown.
                if (response.isSuccess()) {
                    navigateToReset(response.data.token);
                } else {
                    ToastUtils2.showToast(getApplicationContext(), response.message);
                }
            }
        });
    }

    /**
     * 倒计时，开始计时
     */
    private void startCountdown() {
        // Sets the counter to 60 and posts the first tick one second later. The label therefore
        // reads 60s at once and 59s after the first tick, and the disabled button prevents a
        // second send while counting.
        countdown = 60;
        handlerPostDelayed(countdownTask, 1000L);
        if (getMsgCodeButton != null) {
            getMsgCodeButton.setEnabled(false);
            getMsgCodeButton.setText("重新发送(60s)");
        }
    }

    /**
     * 停止计时
     */
    private void stopCountdown() {
        // Cancels any pending tick and restores the resend button; onDestroy also calls it so that
        // no tick touches the views after destruction.
        handlerRemoveCallback(countdownTask);
        if (getMsgCodeButton != null) {
            getMsgCodeButton.setEnabled(true);
            getMsgCodeButton.setText("重新发送");
        }
    }

    @Override
    protected void bindEvent() {

    }

    /**
     * Each call builds a new tick task and starts the countdown. Each tick decrements the counter,
     * relabels the button and reposts itself while the counter is above zero. After 60 ticks the
     * counter reaches 0, the label briefly shows "(0s)", and then stopCountdown replaces it with
     * the plain resend text.
     */
    protected void applyDarkGuide() {
        //时间计数
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                getMsgCodeButton.setText("重新发送(" + countdown + "s)");
                if (countdown > 0) {
                    handlerPostDelayed(this, 1000L);
                } else {
                    stopCountdown();
                }
            }
        };

        // 开启计时
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        // Clicks that UcUiUtils.isRapidRepeat(300L) reports as repeats are dropped, for every
        // button routed here.
        if (UcUiUtils.isRapidRepeat(300L)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_clear_msg) {
            // Emptying the field also disables Next through the text watcher.
            msgCodeInput.setText("");
            clearMsgButton.setVisibility(View.GONE);
        } else if (id == R.id.btn_get_msg_code) {
            trackEvent("hqyzm", "click");
            // The captcha is keyed by this page's session id. On success the captcha id and ticket
            // are passed to sendCode; a captcha error and a failed validation each show their own
            // toast.
            CaptchaManager.getInstance()
                    .checkCaptcha(PwdGetByEmail.this, CaptchaRequest.forSessionId("PwdGetByEmail"), new CaptchaCallback() {
                        @Override
                        public void onSuccess(String ticket, boolean showCaptcha) {
                            sendCode(CaptchaManager.getInstance().getCaptchaId(showCaptcha), ticket);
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
        } else if (id == R.id.btn_next) {
            trackEvent("next", "click");
            submitCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the extras are used, because the bound-email line below writes
        // into pwdTipText.
        initViews();
        // These extra keys must match the ones PwdGetByLocalActivity writes.
        email = getIntent().getStringExtra("email");
        username = getIntent().getStringExtra("username");
        try {
            // A missing email extra is concatenated as the text "null".
            pwdTipText.setText("已绑定邮箱：" + email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty position marks the page-show event.
        trackEvent("", "show");
    }

    @Override
    protected void onViewInitialized() {

    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_get_pwd_by_email_belongto_uc2345;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also resets the resend button text, after the base class has finished its teardown.
        stopCountdown();
    }

    /**
     * Every event from this page shares one page name; claim becomes the event id.
     */
    private void trackEvent(String position, String claim) {
        StatisticsBuilder.create()
                .setPageName("zhmmyxyz")
                .setPosition(position)
                .setEventId(claim)
                .send();
    }

    /**
     * 发送验证码
     *
     * @param captchaId 验证码id
     * @param ticket    验证返回的票据
     */
    private void sendCode(String captchaId, String ticket) {
        // The captcha id and ticket travel with the username and the "email" channel; a null
        // request sends nothing.
        final UserCenterRequest request = UserCenter2345Manager.getInstance()
                .sendCodeForFindPasswordV4(username, "email", captchaId, ticket);
        if (request == null) return;
        request.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
            }

            @Override
            public void onResponse(CommonV4Response<CommonEntity> response) {
                super.onResponse(response);
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    // Setting codeSent unlocks submitCode, and applyDarkGuide then starts the
                    // 60-second resend countdown.
                    codeSent = true;
                    ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
                    applyDarkGuide();
                } else {
                    ToastUtils2.showToast(getApplicationContext(), response.message);
                }
            }
        });
    }
}
