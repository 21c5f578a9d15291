/*
 * Runs an account logoff screen that verifies the user by an SMS code sent to the bound phone. The
 * phone number comes from the serialized "bean" argument. The send button first passes a captcha
 * check, then requests a code; a 200 reply sets codeSent and starts a 60-second countdown on a
 * main-thread handler, which keeps the send button disabled. An SMS observer registered in
 * onCreate can fill the code field by itself. The next button runs a second captcha check before
 * the logoff request; on a 200 reply the SDK account callback is told, CancelSuccessActivity opens
 * and this screen finishes with RESULT_OK.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevan.PhoneUtils;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginGuideModel;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.ToastUtils;
import com.zendevan.module.sms.SmsCallback;
import com.zendevan.module.sms.SmsPresenter;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;

/**
 * 手机号注销页
 */
public class PhoneCancelActivity extends BaseActivity {

    private TitleBarView titleBar;
    private EditText verifyCodeEdit;
    private ImageView clearCodeImage;
    private TextView phoneView;
    private TextView tipView;
    private Button sendCodeButton;
    private Button nextButton;
    /**
     * Seconds left in the resend countdown: startCountdown sets it to 60 and each tick lowers it
     * by one.
     */
    private int countdownSeconds;
    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and may change
     * sendCodeButton directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the tick that is currently scheduled; applyDarkGuide replaces it each time, and
     * stopCountdown removes whichever instance is stored here.
     */
    private Runnable countdownRunnable;
    private LoginGuideModel guideModel;
    private String phone;
    /**
     * Mirrors whether the code field is non-empty and is the only input to updateNextButton.
     */
    private boolean hasText = false;
    /**
     * Becomes true only after a send-code request returns code 200; until then the next button
     * shows a "request code first" toast instead of proceeding. Nothing on this screen sets it
     * back to false.
     */
    private boolean codeSent;

    /**
     * Called after a code is sent successfully: it builds a new tick and starts the countdown.
     * Each tick lowers the count before relabelling, so starting from 60 the first tick shows 59s.
     * The tick that reaches 0 calls stopCountdown instead of rescheduling, which re-enables the
     * button about 60 seconds after the start.
     */
    protected void applyDarkGuide() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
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


    @Override
    protected int provideContentView() {
        return R.layout.activity_phone_cancel_uc2345;
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void bindEvent() {
        bindListeners();
    }


    @Override
    protected void onViewInitialized() {
        initViews();
    }

    /**
     * When the "bean" argument is missing, both guideModel and phone stay null.
     */
    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
        guideModel = (LoginGuideModel) arguments.getSerializable("bean");
        if (guideModel != null) {
            phone = guideModel.phone;
        }
    }

    /**
     * The SMS callback checks verifyCodeEdit for null, so a code that arrives before the field is
     * bound is dropped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackClick("", "show");
        SmsPresenter.create(this).setBindType(new SmsCallback() {
            @Override
            public void onCodeReceived(String code) {
                if (verifyCodeEdit != null) {
                    verifyCodeEdit.setText(code);
                    // Puts the cursor after the inserted code; for a null or empty code it goes to
                    // position 0.
                    verifyCodeEdit.setSelection(TextUtils.isEmpty(code) ? 0 : code.length());
                }
            }
        }).registerSmsObserverAsync();
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the handler no longer runs it after the activity is
        // destroyed.
        stopCountdown();
    }

    /**
     * 注册UI监听
     */
    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("return", "click");
                finish();
            }
        });
        // Runs on every edit, including the programmatic setText calls from the clear icon and
        // from SMS autofill, so hasText always follows the field.
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasText = !TextUtils.isEmpty(s);
                updateNextButton();
            }
        });
        clearCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("hqyzm", "click");
                // The code is only requested after the captcha check under session id
                // "PhoneCancelActivity" succeeds. The captcha id depends on skipRequestCode and is
                // passed to sendVerifyCode with the token. sendVerifyCode dismisses this same
                // session id when the request fails.
                CaptchaManager.getInstance().checkCaptcha(PhoneCancelActivity.this, CaptchaRequest.forSessionId("PhoneCancelActivity"), new CaptchaCallback() {
                    @Override
                    public void onSuccess(String token, boolean skipRequestCode) {
                        sendVerifyCode(CaptchaManager.getInstance().getCaptchaId(skipRequestCode), token);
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
        // Checks run in this order: the click is always tracked; then a repeat within 500 ms, an
        // empty code, a code that was never sent, or a missing login ticket each stop the flow.
        // Only after all of them pass does a captcha check start, under its own session id.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("next", "click");
                if (UcUiUtils.isRapidRepeat(500L)) {
                    return;
                }
                if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
                    return;
                }
                if (!codeSent) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                    return;
                }
                // Stored in a final local so the captcha callback uses the ticket read at click
                // time.
                final String ticket = UserCenterConfig.ticket;
                if (StringUtils.isEmpty(ticket)) {
                    ToastUtils.showLongToast("请先登录");
                    return;
                }
                CaptchaManager.getInstance().checkCaptcha(PhoneCancelActivity.this, CaptchaRequest.forSessionId("PhoneCancelActivitycancel"), new CaptchaCallback() {
                    @Override
                    public void onSuccess(String token, boolean skipRequestCode) {
                        cancelAccount(ticket, CaptchaManager.getInstance().getCaptchaId(skipRequestCode), token);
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
    }

    private void initViews() {
        verifyCodeEdit = findViewById(R.id.etVerifyCode);
        tipView = findViewById(R.id.txt_tip);
        sendCodeButton = findViewById(R.id.btnPhoneSendBindCode);
        nextButton = findViewById(R.id.btnNext);
        clearCodeImage = findViewById(R.id.img_clear_code);
        phoneView = findViewById(R.id.tvPhone);
        // formatPhone receives phone as it is, which is null when the "bean" argument is missing.
        phoneView.setText("已绑手机号：" + PhoneUtils.formatPhone(phone));
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setTitle("账号注销");
        titleBar.setBtnRightVisibility(View.GONE);
        // The service number shown in the tip is also the number the tip dials when tapped.
        final String servicePhone = UserCenterSDK.getInstance().getUiOption().getServicePhone();
        tipView.setText(ResourceUtils.getFormattedString(this, R.string.help_phone_msg, servicePhone));
        tipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. resolveActivity is checked first because startActivity throws
                // ActivityNotFoundException when no app can handle the intent.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + servicePhone);
                intent.setData(data);
                PackageManager packageManager = getPackageManager();
                if (null != packageManager) {
                    if (null != intent.resolveActivity(packageManager)) {
                        startActivity(intent);
                    }
                }

            }
        });
        UcUiUtils.applyButtonStyle(this, nextButton);
    }

    private void updateNextButton() {
        nextButton.setEnabled(hasText);
    }

    /**
     * The first tick runs one second after this call, while the button is disabled and shows the
     * 60s label at once. The null checks let this run before the views or the handler exist.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        if (handler != null) {
            handler.postDelayed(countdownRunnable, 1000);
        }
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("重新发送(60s)");
        }
    }

    /**
     * Cancels the pending tick and restores the plain resend label. It is safe to call when no
     * countdown is running, as onDestroy does.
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

    private void trackClick(String position, String eventId) {
        StatisticsBuilder.create()
                .setPageName("zhzx")
                .setPosition(position)
                .setEventId(eventId)
                .send();
    }

    /**
     * Uses the server's message when there is one and falls back to a default text when it is null
     * or empty.
     */
    private void showErrorDialog(String message) {
        OneButtonDialog2 dialog = OneButtonDialog2.create(this);
        dialog.setContent(TextUtils.isEmpty(message) ? "发送失败" : message);
        dialog.show();
    }

    /**
     * Reads the login ticket again at send time; if the manager returns no request, the method
     * returns without feedback.
     */
    private void sendVerifyCode(String captchaId, String captchaToken) {
        String ticket = UserCenterConfig.ticket;
        if (StringUtils.isEmpty(ticket)) {
            ToastUtils.showLongToast("请先登录");
            return;
        }
        UserCenterRequest request = UserCenter2345Manager.getInstance().sendLogoOffCodeForSdkV4(ticket, captchaId, captchaToken);
        if (request == null) {
            return;
        }
        request.execute(new JsonCallback<CommonV4Response<Void>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                // A network failure logs an "unavailable" event, closes the captcha for this
                // screen's session, and shows a request-failed toast.
                UcLoginStatisticsUtils.sendLoginPageEvent("zhzx", "hqyzm", "unavailable");
                CaptchaManager.getInstance().dismissCaptcha("PhoneCancelActivity");
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
            }

            @Override
            public void onResponse(CommonV4Response<Void> response) {
                super.onResponse(response);
                // checkContext skips all UI work once the activity is no longer usable. A code
                // other than 200 shows the server message in a dialog and leaves codeSent
                // unchanged.
                if (ContextUtils.checkContext(PhoneCancelActivity.this) && null != response) {
                    if (response.code == 200) {
                        codeSent = true;
                        ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
                        applyDarkGuide();
                    } else {
                        showErrorDialog(response.message);
                    }
                }
            }
        });
    }

    /**
     * Sends the code text exactly as typed, together with the logoff type and way from guideModel,
     * the ticket checked at click time, and the captcha result.
     */
    private void cancelAccount(String ticket, String captchaId, String captchaToken) {
        UserCenterRequest request = UserCenter2345Manager.getInstance().cancelAccountPhoneV4(ticket,
                guideModel.logoffType, guideModel.logoffWay, verifyCodeEdit.getText().toString(), captchaId, captchaToken);
        if (request == null) {
            return;
        }
        request.execute(new JsonCallback<CommonV4Response<Void>>() {

            @Override
            public void onError(Exception e) {
                // Network errors are only passed to the base callback; the screen shows nothing
                // and stays as it is.
                super.onError(e);
            }

            @Override
            public void onResponse(CommonV4Response<Void> response) {
                super.onResponse(response);
                if (ContextUtils.checkContext(PhoneCancelActivity.this) && null != response) {
                    if (response.code == 200) {
                        // The account callback is optional, so a missing callback only skips the
                        // notification.
                        if (UserCenterSDK.getInstance().getAccountCallBack() != null) {
                            UserCenterSDK.getInstance().getAccountCallBack().onAccountCancel();
                        }
                        Intent intent = new Intent(PhoneCancelActivity.this, CancelSuccessActivity.class);
                        startActivity(intent);
                        // The result intent is set before finish so the caller receives RESULT_OK
                        // once this screen closes behind the success screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showErrorDialog(response.message);
                    }
                }
            }
        });
    }
}
