/*
 * Verifies the user's currently bound phone by SMS code before moving on to bind a new one.
 * Sending a code first passes a captcha, then requestBindCode asks the server for the code; only a
 * successful reply sets codeSent and starts a 60-second countdown that keeps the send button
 * disabled. The next button submits the typed code with checkOldPhoneV4 and, on code 200, hands
 * the code and the returned token to BindPhoneActivity and closes this screen. An SMS observer
 * registered in onCreate can fill the code field automatically, and the page display plus the
 * back, send and next taps are reported through trackEvent.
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
import com.zendevan.library1.model.BindPhoneTicketModel;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.module.sms.SmsCallback;
import com.zendevan.module.sms.SmsPresenter;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;

public class ModifyBindedPhoneStep2Activity extends BaseActivity {

    private TitleBarView titleBar;
    private TextView phoneText;
    private EditText verifyCodeEdit;
    private Button sendCodeButton;
    private Button nextButton;
    private ImageView clearCodeView;
    private TextView servicePhoneText;
    /**
     * Bound to the main looper, so the countdown Runnable runs on the UI thread and may change the
     * send button's text directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created anew by each initCountdown call; stopCountdown removes whichever instance is
     * currently stored.
     */
    private Runnable countdownTask;
    /**
     * Seconds left in the resend countdown; set to 60 by startCountdown and decremented once per
     * tick.
     */
    private int countdownSeconds;
    /**
     * Set only after the server accepts a send-code request and never reset, so the next button
     * refuses to submit until a code has been sent at least once.
     */
    private boolean codeSent;
    private String phone;
    /**
     * Mirrors whether the code field is non-empty; the text watcher keeps it in step.
     */
    private boolean hasInput = false;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent("", "show");
        // The callback writes any received SMS code into the field if the views already exist, and
        // moves the cursor to the end, or to position 0 for an empty or null code.
        SmsPresenter.create(this).setBindType(new SmsCallback() {
            @Override
            public void onCodeReceived(String s) {
                if (verifyCodeEdit != null) {
                    verifyCodeEdit.setText(s);
                    verifyCodeEdit.setSelection(TextUtils.isEmpty(s) ? 0 : s.length());
                }
            }
        }).registerSmsObserverAsync();
    }

    /**
     * The enabled state follows only hasInput; codeSent is checked at click time instead, so the
     * user gets a toast rather than a dead button.
     */
    private void updateNextButton() {
        nextButton.setEnabled(hasInput);

    }

    @Override
    protected void onViewInitialized() {
        initViews();
    }

    private void setListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                finish();
            }
        });
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty treats null as empty too, so clearing the field disables the
                // next button.
                hasInput = !TextUtils.isEmpty(s);
                updateNextButton();
            }
        });
        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which in turn disables the next
                // button.
                verifyCodeEdit.setText("");
            }
        });
        //绑定验证码请求
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent("hqyzm", "click");
                // The session id given here must match the one dismissCaptcha uses in
                // requestBindCode's error path.
                CaptchaManager.getInstance().showCaptcha(ModifyBindedPhoneStep2Activity.this,
                        CaptchaRequest.forSessionId("ModifyBindedPhoneStep2Activity"),
                        new CaptchaCallback() {
                    @Override
                    public void onSuccess(String token, boolean byNetCdn) {
                        // The captcha id depends on whether the captcha came through the network
                        // CDN, and it is paired with the token in the send-code request.
                        final String captchaId = CaptchaManager.getInstance().getCaptchaId(byNetCdn);
                        requestBindCode(captchaId, token);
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
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("next", "click");
                // Taps within 500 ms of the previous one are ignored, which keeps a double tap
                // from sending two verification requests.
                if (UcUiUtils.isRapidRepeat(500L)) {
                    return;
                }
                // Repeats the empty check as a guard that does not depend on the button's enabled
                // state.
                if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
                    return;
                }
                if (!codeSent) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                    return;
                }
                // A null request means nothing was built, so the click then does nothing at all.
                UserCenterRequest request = UserCenter2345Manager.getInstance().checkOldPhoneV4(UserCenterConfig.syncCode, UserCenterConfig.fp, verifyCodeEdit.getText().toString());
                if (request == null) {
                    return;
                }
                request.execute(new JsonCallback<CommonV4Response<BindPhoneTicketModel>>() {
                    @Override
                    public void onResponse(CommonV4Response<BindPhoneTicketModel> response) {
                        super.onResponse(response);
                        // Late responses are dropped unless checkContext accepts this activity, so
                        // no dialog or new screen is started from an activity that is gone.
                        if (!ContextUtils.checkContext(ModifyBindedPhoneStep2Activity.this)) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }
                        // Only code 200 advances: bindType 2, the typed code and the server token
                        // go to BindPhoneActivity, and finish removes this step from the back
                        // stack.
                        if (response.code == 200) {
                            Intent intent = new Intent(ModifyBindedPhoneStep2Activity.this, BindPhoneActivity.class);
                            intent.putExtra("bindType", 2);
                            intent.putExtra("editCode", verifyCodeEdit.getText().toString());
                            intent.putExtra("token", response.data.token);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other code shows the server's message in a one-button dialog.
                            showErrorDialog(response.message);
                        }
                    }
                    @Override
                    public void onError(Exception exception) {
                        super.onError(exception);
                    }
                });
            }
        });
    }

    /**
     * Reads phone, so onHandleArguments must have stored it before this runs.
     */
    private void initViews() {
        verifyCodeEdit = findViewById(R.id.etVerifyCode);
        servicePhoneText = findViewById(R.id.txt_tip);
        sendCodeButton = findViewById(R.id.btnPhoneSendBindCode);
        nextButton = findViewById(R.id.btnNext);
        clearCodeView = findViewById(R.id.img_clear_code);
        phoneText = findViewById(R.id.tvPhone);
        phoneText.setText("已绑定手机：" + PhoneUtils.formatPhone(phone));
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("手机验证");
        // 8 is the value of View.GONE.
        titleBar.setBtnRightVisibility(8);
        final String servicePhone = UserCenterSDK.getInstance().getUiOption().getServicePhone();
        servicePhoneText.setText(ResourceUtils.getFormattedString(this, R.string.help_phone_msg, servicePhone));
        servicePhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialer intent is started only if some app resolves it, which avoids an
                // ActivityNotFoundException on devices without a dialer.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + servicePhone));
                final PackageManager pm = getPackageManager();
                if (pm != null && intent.resolveActivity(pm) != null) {
                    startActivity(intent);
                }
            }
        });

        UcUiUtils.applyButtonStyle(this, nextButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the Runnable cannot fire and touch views after the activity
        // is destroyed.
        stopCountdown();
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
        // May be null if the caller left out the extra; the value is only used for display in
        // initViews.
        phone = arguments.getString("phone");
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_modify_binded_phone_step2_belongto_uc2345;
    }

    @Override
    protected void bindEvent() {
        setListeners();
    }

    /**
     * Called after each successful send; builds a fresh tick Runnable and starts it.
     */
    protected void initCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Example: the first tick after startCountdown turns 60 into 59 and shows 59s; the
                // sixtieth tick reaches 0, and stopCountdown at once replaces the 0s text with the
                // plain resend label and re-enables the button.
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

    private void startCountdown() {
        // Resets to 60 before posting, so the first tick runs one second later and shows 59.
        countdownSeconds = 60;
        if (handler != null) {
            handler.postDelayed(countdownTask, 1000);
        }
        if (sendCodeButton != null) {
            // The button stays disabled for the whole countdown, so a second send cannot begin
            // until stopCountdown runs.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("重新发送(60s)");
        }
    }

    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        // Also reached from onDestroy, so it re-enables the button and sets the label even when no
        // countdown ran.
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
        }
    }

    private void trackEvent(String position, String eventId) {
        // Every event shares the same page name; position names the control and eventId the
        // action, with an empty position for the page show event.
        StatisticsBuilder.create()
                .setPageName("jbsjsjyz")
                .setPosition(position)
                .setEventId(eventId)
                .send();
    }

    private void showErrorDialog(String message) {
        OneButtonDialog2 dialog = OneButtonDialog2.create(this);
        // Falls back to the fixed failure text when the server message is null or empty.
        dialog.setContent(TextUtils.isEmpty(message) ? "发送失败" : message);
        dialog.show();
    }

    private void requestBindCode(String captchaId, String captchaToken) {
        // Requests a code for the already bound phone, passing two empty strings along with the
        // captcha id and token from the captcha step.
        UserCenterRequest request = UserCenter2345Manager.getInstance().sendBindCodeForSdkV4(UserCenterConfig.syncCode,
                UserCenterConfig.fp, "oldBind", "", "", captchaId, captchaToken);
        if (request == null) {
            return;
        }
        request.execute(new JsonCallback<CommonV4Response<Void>>() {
            @Override
            public void onResponse(CommonV4Response<Void> resp) {
                super.onResponse(resp);
                if (!ContextUtils.checkContext(ModifyBindedPhoneStep2Activity.this)) {
                    return;
                }
                if (resp == null) {
                    return;
                }
                if (resp.code == 200) {
                    // codeSent flips only here, after the server accepted the request.
                    codeSent = true;
                    ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
                    initCountdown();
                } else {
                    showErrorDialog(resp.message);
                }
            }

            @Override
            public void onError(Exception exception) {
                super.onError(exception);
                // A network failure reports an unavailable event, closes the captcha for this
                // session and shows a request-failed toast; codeSent and the countdown stay
                // untouched.
                UcLoginStatisticsUtils.sendLoginPageEvent("bdsj", "hqyzm", "unavailable");
                CaptchaManager.getInstance().dismissCaptcha("ModifyBindedPhoneStep2Activity");
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
            }
        });
    }
}
