/*
 * Runs the phone step of password recovery. The user passes a captcha, the server sends a code for
 * the account in the "username" extra, and the typed or SMS-filled code is checked to get a token
 * for PwdResetActivity. A captcha success calls sendVerifyCode, whose success sets codeSent and
 * starts the 60-second resend countdown through applyDarkGuide. The next button calls verifyCode,
 * which refuses to check anything until codeSent is true. The countdown shares handler,
 * countdownRunnable and countdownSeconds, so the handler and runnable must both exist before a
 * tick is posted.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UserCenterSDK;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.UcUiUtils;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.CommonEntity;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.TokenModel;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.module.sms.SmsCallback;
import com.zendevan.module.sms.SmsPresenter;
import com.zendevan.ui.base.BaseActivity;

public class PwdGetByPhone extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private TextView pwdTipText;
    private TextView tipText;
    private EditText msgCodeInput;
    private ImageView clearMsgImage;
    private Button getMsgCodeButton;
    private Button nextButton;
    /**
     * Account name from the "username" extra; it goes with every code request and is forwarded to
     * the reset page.
     */
    private String userName;
    /**
     * Bound phone from the "phone" extra, used only for the tip text; an empty value leaves the
     * layout's tip as it is.
     */
    private String phone;

    /**
     * Seconds left on the resend button; startCountdown sets it to 60 and each tick lowers it by
     * one.
     */
    private int countdownSeconds;
    /**
     * Set only after the server accepts a send request, and verifyCode blocks checking until then.
     * Nothing resets it, so a later failed resend still allows checking.
     */
    private boolean codeSent;
    /**
     * Created in onCreate on the UI thread, so countdown ticks run where the button may be
     * updated.
     */
    private Handler handler;
    /**
     * Null until the first successful send; applyDarkGuide must assign it before startCountdown
     * posts it.
     */
    private Runnable countdownRunnable;

    @Override
    protected int provideContentView() {
        return R.layout.activity_get_pwd_by_phone_belongto_uc2345;
    }

    @Override
    protected void onViewInitialized() {
    }

    /**
     * Asks the server to send a code to the account's phone, passing the captcha result. If the
     * manager returns no request, the method returns with no toast and leaves the captcha open.
     */
    private void sendVerifyCode(String captchaId, String code) {
        UserCenterRequest request = UserCenter2345Manager.getInstance().sendCodeForFindPasswordV4(
                userName, "phone", captchaId, code);
        if (request == null) {
            return;
        }
        request.execute(new JsonCallback<CommonV4Response<CommonEntity>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                sendStatistics("hqyzm", "unavailable");
                // Both outcomes close the captcha that onClick opened under the same session id.
                CaptchaManager.getInstance().dismissCaptcha("PwdGetByPhone");
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);

            }

            @Override
            public void onResponse(CommonV4Response<CommonEntity> response) {
                super.onResponse(response);
                CaptchaManager.getInstance().dismissCaptcha("PwdGetByPhone");
                if (response == null) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
                    return;
                }
                // On success, the code is marked as sent and the countdown starts. The server's
                // own message appears only on failure, and only while ContextUtils.checkContext
                // accepts this activity.
                if (response.isSuccess()) {
                    ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
                    codeSent = true;
                    applyDarkGuide();
                } else {
                    if (ContextUtils.checkContext(PwdGetByPhone.this)) {
                        ToastUtils2.showToast(getApplicationContext(), response.message);
                    }
                }
            }
        });
    }

    /**
     * Checks the typed code with the server and, on success, hands the returned token to
     * goToResetPassword. An empty field does nothing at all, and a non-empty one is rejected with
     * a toast until a code has been sent.
     */
    private void verifyCode() {
        String code = msgCodeInput.getText().toString();
        if (!TextUtils.isEmpty(code)) {
            if (!codeSent) {
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                return;
            }
            UserCenterRequest request = UserCenter2345Manager.getInstance().checkCodeForFindPasswordV4(userName, "phone", code);
            if (request == null) {
                return;
            }
            request.execute(new JsonCallback<CommonV4Response<TokenModel>>() {
                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    ToastUtils2.showToast(getApplicationContext(),
                            getApplicationContext().getString(R.string.request_exception));
                    UcLoginStatisticsUtils.sendLoginPageEvent("zhmmsjyz", "check", "unavailable");
                }

                @Override
                public void onResponse(CommonV4Response<TokenModel> response) {
                    super.onResponse(response);
                    // A null response is dropped silently, and the user stays on this page.
                    if (response == null) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // The token is read from response.data, and goToResetPassword ignores an
                        // empty token.
                        goToResetPassword(response.data.token);
                    } else {
                        ToastUtils2.showToast(getApplicationContext(), response.message);
                    }
                }
            });
        }
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void bindEvent() {

    }

    /**
     * Starts the 60-second resend lockout. The first tick is posted one second later, and the
     * button is disabled and given the full count at once, so the label is correct before the
     * first tick.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (getMsgCodeButton != null) {
            getMsgCodeButton.setEnabled(false);
            getMsgCodeButton.setText("重新发送(60s)");
        }
    }

    /**
     * Cancels any pending tick and re-enables the button with its plain resend label. It runs both
     * when the count reaches zero and in onDestroy, so no tick outlives the activity.
     */
    private void stopCountdown() {
        if (null != handler) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (null != getMsgCodeButton) {
            getMsgCodeButton.setEnabled(true);
            getMsgCodeButton.setText("重新发送");
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that UcUiUtils.isRapidRepeat(300) reports as repeats are dropped before any
        // branch runs.
        if (UcUiUtils.isRapidRepeat(300)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_clear_msg) {
            msgCodeInput.setText("");
            clearMsgImage.setVisibility(View.GONE);
        } else if (id == R.id.btn_get_msg_code) {
            sendStatistics("hqyzm", "click");
            // The captcha is shown under the session id "PwdGetByPhone", the same id
            // sendVerifyCode dismisses.
            CaptchaManager.getInstance().showCaptcha(this, CaptchaRequest.forSessionId("PwdGetByPhone"), new CaptchaCallback() {
                @Override
                public void onSuccess(String captchaId, boolean isInnerCaptcha) {
                    // The captcha id comes from the manager for the inner or outer captcha. The
                    // callback's first string is passed as the code argument of sendVerifyCode.
                    sendVerifyCode(CaptchaManager.getInstance().getCaptchaId(isInnerCaptcha), captchaId);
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
            sendStatistics("next", "click");
            verifyCode();
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("手机验证");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatistics("return", "click");
                finish();
            }
        });
        pwdTipText = findViewById(R.id.txt_get_pwd_tip);
        tipText = findViewById(R.id.txt_tip);
        msgCodeInput = findViewById(R.id.et_msg_code);
        clearMsgImage = findViewById(R.id.img_clear_msg);
        getMsgCodeButton = findViewById(R.id.btn_get_msg_code);
        nextButton = findViewById(R.id.btn_next);
        UcUiUtils.applyButtonStyle(this, nextButton);
        clearMsgImage.setOnClickListener(this);
        getMsgCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created before the views and before any send can start the countdown.
        handler = new Handler();
        initViews();
        // These keys match the extras PwdGetOtherActivity puts when it opens this page.
        userName = getIntent().getStringExtra("username");
        phone = getIntent().getStringExtra("phone");
        try {
            if (!TextUtils.isEmpty(phone)) {
                pwdTipText.setText("已绑定手机：" + phone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The service number is read once and captured by the span below, so the tip and the dial
        // link use the same value.
        final String servicePhone = UserCenterSDK.getInstance().getUiOption().getServicePhone();
        final String tip = ResourceUtils.getFormattedString(this, R.string.pwd_get_by_phone_tips, servicePhone);
        SpannableString spanableInfo = new SpannableString(tip);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in. resolveActivity
                // skips the launch when no app handles it, where startActivity would throw
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + servicePhone);
                intent.setData(data);
                final PackageManager packageManager = getPackageManager();
                if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link takes its colour from R.color.use_protocol, with the underline turned
                // off.
                ds.setColor(getResources().getColor(R.color.use_protocol));
                ds.setUnderlineText(false);
            }
        };
        // Only characters 27 up to 39 of the formatted tip are clickable, and these fixed offsets
        // do not follow changes to the text. The tip must have at least 39 characters, or setSpan
        // throws.
        spanableInfo.setSpan(span, 27, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spanableInfo);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent highlight
        // hides the tap background.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        msgCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The next button is enabled only while the field holds at least one character.
                // For example, deleting the last digit disables it again.
                if (!TextUtils.isEmpty(editable) && editable.length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
        // Page-show event, sent with an empty position.
        sendStatistics("", "show");

        // An incoming SMS code is written into the field and the cursor moved to its end. setText
        // also fires the watcher above, so the next button becomes enabled.
        SmsPresenter.create(this).setBindType(new SmsCallback() {
            @Override
            public void onCodeReceived(String code) {
                if (msgCodeInput != null) {
                    msgCodeInput.setText(code);
                    msgCodeInput.setSelection(TextUtils.isEmpty(code) ? 0 : code.length());
                }
            }
        }).registerSmsObserverAsync();
    }

    /**
     * Builds the tick runnable, then starts the countdown; startCountdown posts this runnable, so
     * it must exist first. Each tick lowers countdownSeconds, shows it, and reposts itself while
     * the count is above zero. Starting from 60, the sixtieth tick shows 0s and calls
     * stopCountdown, which replaces the label at once.
     */
    protected void applyDarkGuide() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                getMsgCodeButton.setText("重新发送(" + countdownSeconds + "s)");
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
     * Every event from this page uses the page name "zhmmsjyz"; only the position and event id
     * vary.
     */
    private void sendStatistics(String position, String eventId) {
        StatisticsBuilder.create().setPageName("zhmmsjyz")
                .setPosition(position)
                .setEventId(eventId)
                .send();
    }

    /**
     * Opens PwdResetActivity with the account name under "userName" plus the token, then finishes,
     * so Back does not return to this step. An empty token keeps the user here with no message.
     */
    private void goToResetPassword(String token) {
        if (!StringUtils.isEmpty(token)) {
            Intent intent = new Intent(this, PwdResetActivity.class);
            intent.putExtra("userName", userName);
            intent.putExtra("token", token);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown here removes the pending tick, which would otherwise keep
        // reposting and touch the button of a destroyed activity.
        super.onDestroy();
        stopCountdown();
    }
}
