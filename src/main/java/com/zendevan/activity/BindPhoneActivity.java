/*
 * Lets the user bind a phone number to the account, or change it, by proving ownership with an SMS
 * code. Arguments choose the mode and the request data: bindType and token pick the bind or the
 * edit endpoints, and isV4 supplies the login model. Typing a valid number enables the send
 * button. That button first passes a captcha check, then asks the server for a code; on success it
 * starts a 60-second resend countdown. The bind button posts the number and code, reports the
 * change to the host and closes the screen with a result. Failures go to a host bind-phone
 * callback if one is registered, otherwise to an error dialog.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.PhoneUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.callback.UcBindPhoneCallback;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.model.ProcessDataV4Model;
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

import java.util.regex.Pattern;

/**
 * 绑定手机号Activity。
 */
public class BindPhoneActivity extends BaseActivity {
    private EditText phoneEditText;
    private EditText verifyCodeEditText;

    private TextView tipText;
    private Button sendCodeButton;
    private Button bindButton;
    private ImageView clearCodeView;
    private ImageView clearPhoneView;

    private Runnable countdownTask;
    /**
     * A value of 1 selects the bind endpoints; any other value selects the edit endpoints, which
     * also send token.
     */
    private int bindType = 1;
    /**
     * Read from the arguments and set to true after a successful bind; it shows the skip button
     * and is returned in the result.
     */
    private boolean canSkip;
    private String token;
    private int loginType;
    private TitleBarView titleBar;


    /**
     * Seconds left before the code can be resent; each countdown tick lowers it by one.
     */
    private int countdownSeconds;

    /**
     * The two flags are kept up to date by the text watchers and together gate the bind button.
     */
    private boolean phoneValid = false;
    private boolean codeValid = false;
    /**
     * Set only after the send-code request answers with code 200; until then the bind click
     * refuses to submit.
     */
    private boolean codeSent;

    /**
     * Present only when isV4 is set; it supplies syncCode, fp and subType fallbacks and is handed
     * back in the result.
     */
    private LoginModelV4 loginModel;
    private boolean isV4;

    /**
     * Called after either field changes, so the button follows the latest state of both flags.
     */
    private void updateBindButton() {
        bindButton.setEnabled(codeValid && phoneValid);
    }

    /**
     * Matches runs of digits joined by single hyphens, such as "460-01" or "12345".
     */
    private final Pattern IMSI_PATTERN = Pattern.compile("\\d+(-\\d+)*");


    /**
     * Decides whether a failure is forwarded to the host app or shown to the user in a dialog.
     */
    private boolean hasBindPhoneCallback() {
        return UserCenterSDK.getInstance().getBindPhoneCallback() != null;
    }

    /**
     * Posts countdownTask, so startResendCountdown must have assigned it before this runs; the
     * first tick fires one second later.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        handlerPostDelayed(countdownTask, 1000);
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText("重新发送(60s)");
        }
    }

    /**
     * Removes any pending tick before re-enabling the button, so a stale tick cannot overwrite the
     * label.
     */
    private void stopCountdown() {
        handlerRemoveCallback(countdownTask);
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重新发送");
        }
    }

    private void setupListeners() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as invalid before PhoneUtils is consulted.
                phoneValid = !TextUtils.isEmpty(s) && PhoneUtils.isValidPhone(s.toString());
                // A valid edit resets the send button and stops a running countdown, so a new
                // number can request a code at once.
                updateSendCodeButton();
                updateBindButton();
                // The clear icon shows only while the field is both non-empty and focused; the
                // focus listener below applies the same rule.
                if (!TextUtils.isEmpty(s) && phoneEditText.hasFocus()) {
                    clearPhoneView.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneView.setVisibility(View.GONE);
                }
            }
        });
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(phoneEditText.getText()) && hasFocus) {
                    clearPhoneView.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneView.setVisibility(View.GONE);
                }
            }
        });
        clearPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText("");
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
            public void afterTextChanged(Editable s) {
                codeValid = !TextUtils.isEmpty(s);
                updateBindButton();
            }
        });

        // The title-bar back button takes the same exit path as system back, so V4 callers still
        // receive a result.
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                finishWithResult();
            }
        });
        // The right button stays hidden from initViews unless skipping was allowed when the screen
        // opened.
        if (canSkip) {
            titleBar.setBtnRightText("跳过");
            titleBar.getBtnRight().setOnClickListener(this::onSkipClick);
        }
        clearCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEditText.setText("");
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("hqyzm", "click");
                // The code is requested only after a captcha success; the session id passed here
                // is the same one sendVerifyCode dismisses on error.
                CaptchaManager.getInstance().checkCaptcha(BindPhoneActivity.this, CaptchaRequest.forSessionId("BindPhoneActivity"), new CaptchaCallback() {
                    @Override
                    public void onSuccess(String captcha, boolean isAutoResponse) {
                        // The captcha id depends on whether the captcha answered automatically,
                        // and it is sent along with the captcha value.
                        String captchaId = CaptchaManager.getInstance().getCaptchaId(isAutoResponse);
                        sendVerifyCode(captchaId, captcha);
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
                trackEvent("bd", "click");
                // Works as a backstop to the disabled button state; empty input sends nothing.
                if (TextUtils.isEmpty(phoneEditText.getText()) || TextUtils.isEmpty(verifyCodeEditText.getText())) {
                    return;
                }
                // A code must have been requested on this screen; typing a code alone is not
                // enough.
                if (!codeSent) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_requets_vercode_first);
                    return;
                }
                final String phone = phoneEditText.getText().toString();
                String code = verifyCodeEditText.getText().toString();
                // Global config wins, with the login model as fallback. Example: an empty config
                // syncCode with loginModel null yields "".
                String syncCode = StringUtils.isEmpty(UserCenterConfig.syncCode) ? (loginModel == null ? "" : loginModel.syncCode) : UserCenterConfig.syncCode;
                String fp = StringUtils.isEmpty(UserCenterConfig.fp) ? (loginModel == null ? "" : loginModel.fp) : UserCenterConfig.fp;
                UserCenterRequest userCenterRequest;
                // Bind mode also sends the login subType, or "" without a model; edit mode sends
                // the token instead.
                if (bindType == 1) {
                    userCenterRequest = UserCenter2345Manager.getInstance().bindPhoneV4(phone, code, syncCode,
                            loginModel == null ? "" : loginModel.processData.subType, fp);
                } else {
                    userCenterRequest = UserCenter2345Manager.getInstance().editPhoneV4(phone, code, syncCode, fp, token);
                }
                // A null request means nothing is sent, and the click ends silently.
                if (userCenterRequest == null) {
                    return;
                }
                userCenterRequest.execute(new JsonCallback<CommonV4Response<ProcessDataV4Model>>() {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        trackEvent("", "bdfailed");
                        ToastUtils2.showToast(getApplicationContext(), ResourceUtils.getString(R.string.uc_bind_phone_failed));
                    }

                    @Override
                    public void onResponse(CommonV4Response<ProcessDataV4Model> response) {
                        super.onResponse(response);
                        // On success the host is told of the new number and canSkip becomes true,
                        // so finishWithResult reports completion without the reminder toast.
                        if (response.isSuccess()) {
                            trackEvent("", "bdsuccess");
                            ToastUtils2.showErrorToast(getApplicationContext(), "绑定成功");
                            //用户信息发生改变
                            UserInfoChangedCallback userInfoChangedCallback = UserCenterSDK.getInstance().getUserInfoChangedCallback();
                            if (userInfoChangedCallback != null) {
                                userInfoChangedCallback.onPhoneChanged(phone);
                            }
                            canSkip = true;
                            finishWithResult();
                        } else {
                            trackEvent("", "bdfailed");
                            // Skips all UI when the activity's context no longer passes the check.
                            if (!ContextUtils.checkContext(BindPhoneActivity.this)) {
                                return;
                            }
                            if (hasBindPhoneCallback()) {
                                notifyBindFailed(response.code, response.message);
                            } else {
                                showErrorDialog(response.message);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Bind mode asks for a phone-login code with purpose "bind"; edit mode asks for a V4 bind code
     * with purpose "newBind" and the token. Unlike the bind click, edit mode here reads syncCode
     * and fp straight from UserCenterConfig, with no login-model fallback.
     */
    private void sendVerifyCode(String captId, String captcha) {
        if (TextUtils.isEmpty(phoneEditText.getText())) {
            return;
        }
        UserCenterRequest userCenterRequest;
        if (bindType == 1) {
            userCenterRequest = UserCenter2345Manager.getInstance().sendCodeForPhoneLogin(phoneEditText.getText() + "", "bind", captId, captcha);
        } else {
            userCenterRequest = UserCenter2345Manager.getInstance().sendBindCodeForSdkV4(UserCenterConfig.syncCode, UserCenterConfig.fp,
                    "newBind", phoneEditText.getText().toString(), token, captId, captcha);
        }
        if (userCenterRequest == null) {
            return;
        }
        userCenterRequest.execute(new JsonCallback<CommonV4Response<Void>>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                UcLoginStatisticsUtils.sendLoginPageEvent("bdsj", "hqyzm", "unavailable");
                // Closes the captcha session opened under the same id in the send-code click
                // handler.
                CaptchaManager.getInstance().dismissCaptcha("BindPhoneActivity");
                ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
            }

            @Override
            public void onResponse(CommonV4Response<Void> response) {
                super.onResponse(response);
                // A closed screen or a missing response is treated as a failed request.
                if (!ContextUtils.checkContext(BindPhoneActivity.this) || response == null) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.uc_verCode_request_failed);
                    return;
                }
                // Only code 200 counts as sent; any other code goes to the host callback or the
                // dialog.
                if (response.code == 200) {
                    codeSent = true;
                    ToastUtils2.showErrorToastRes(getApplicationContext(), R.string.uc_verCode_request_success);
                    startResendCountdown();
                } else {
                    if (hasBindPhoneCallback()) {
                        notifyBindFailed(response.code, response.message);
                    } else {
                        showErrorDialog(response.message);
                    }
                }
            }
        });
    }

    /**
     * Checks the callback again itself, so a call without a registered callback does nothing.
     */
    private void notifyBindFailed(int code, String message) {
        UcBindPhoneCallback ucBindPhoneCallback = UserCenterSDK.getInstance().getBindPhoneCallback();
        if (ucBindPhoneCallback != null) {
            ucBindPhoneCallback.onBindFailed(code, message);
        }
    }

    /**
     * Looks up every view the listeners use, sets the fixed title and fills the help tip with the
     * configured service phone.
     */
    private void initViews() {
        phoneEditText = findViewById(R.id.etPhone);
        verifyCodeEditText = findViewById(R.id.etVerifyCode);
        tipText = findViewById(R.id.txt_tip);
        sendCodeButton = findViewById(R.id.btnPhoneSendBindCode);
        bindButton = findViewById(R.id.btnBinding);
        clearCodeView = findViewById(R.id.img_clear_code);
        clearPhoneView = findViewById(R.id.img_clear_phone);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("绑定手机");
        titleBar.setBtnRightVisibility(View.GONE);

        UcUiUtils.applyButtonStyle(BindPhoneActivity.this, bindButton);
        tipText.setText(ResourceUtils.getFormattedString(this, R.string.help_phone_msg, UserCenterSDK.getInstance().getUiOption().getServicePhone()));
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + UserCenterSDK.getInstance().getUiOption().getServicePhone()));

                PackageManager packageManager = getPackageManager();
                // ACTION_DIAL is started only when some activity resolves it, which avoids an
                // ActivityNotFoundException on devices without a dialer.
                if (packageManager != null && callIntent.resolveActivity(packageManager) != null) {
                    startActivity(callIntent);
                }
            }
        });
    }

    /**
     * A valid number stops any countdown and restores the initial label; an invalid one only
     * disables the button and keeps its text.
     */
    private void updateSendCodeButton() {
        if (phoneValid) {
            stopCountdown();
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("获取验证码");
        } else {
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Builds a fresh tick each time. Starting from 60, the first tick shows "(59s)" after one
     * second, and the 60th shows "(0s)" and calls stopCountdown, which enables the button again.
     */
    protected void startResendCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdownSeconds--;
                sendCodeButton.setText("重新发送(" + countdownSeconds + "s)");
                if (countdownSeconds > 0) {
                    handlerPostDelayed(this, 1000);
                } else {
                    stopCountdown();
                }
            }
        };
        startCountdown();
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_bind_phone_belongto_uc2345;
    }

    @Override
    protected void onViewInitialized() {
        initViews();
    }

    @Override
    protected void performDataRequest() {
    }

    /**
     * setupListeners uses the views that initViews assigns, so it relies on onViewInitialized
     * running first.
     */
    @Override
    protected void bindEvent() {
        setupListeners();
    }

    private void onSkipClick(View v) {
        finishWithResult();
    }

    /**
     * Routed through finishWithResult so V4 callers get the result extras on system back as well.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
        // Without arguments the screen runs in bind mode with no token, no skip and no V4 data.
        bindType = arguments.getInt("bindType", 1);
        token = arguments.getString("token", null);
        canSkip = arguments.getBoolean("canSkip", false);
        isV4 = arguments.getBoolean("isV4", false);
        // In V4 mode the serialized login model must be present, because its fields are read at
        // once for the popupCount request, whose reply is ignored.
        if (isV4) {
            loginModel = (LoginModelV4) arguments.getSerializable("loginmodelv4");
            loginType = arguments.getInt("loginType", 0);
            UserCenterRequest userCenterRequest = UserCenter2345Manager.getInstance().popupCount(loginModel.syncCode,
                    loginModel.processData.subType, loginModel.processData.step, loginModel.fp);
            if (userCenterRequest != null) {
                userCenterRequest.execute(new JsonCallback<CommonV4Response<Void>>() {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(CommonV4Response<Void> response) {
                        super.onResponse(response);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent("", "show");
        // Registers an SMS observer that copies a received code into the code field; the null
        // check covers a code that arrives before the views exist.
        SmsPresenter.create(this).setBindType(new SmsCallback() {
            @Override
            public void onCodeReceived(String smsStr) {
                if (BindPhoneActivity.this.verifyCodeEditText != null) {
                    BindPhoneActivity.this.verifyCodeEditText.setText(smsStr);
                }
            }
        }).registerSmsObserverAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so the countdown stops touching the button once the activity is
        // destroyed.
        stopCountdown();
    }

    /**
     * Only V4 callers get RESULT_OK with the model, loginType and canSkip. When the bind is not
     * finished and skipping was not allowed, a reminder toast appears, but the screen closes
     * either way.
     */
    private void finishWithResult() {
        if (isV4) {
            Intent intent = new Intent();
            intent.putExtra("loginmodelv4", loginModel);
            intent.putExtra("loginType", loginType);
            intent.putExtra("canSkip", canSkip);
            if (!canSkip) {
                ToastUtils.showLongToast("请完成绑定手机号操作");
            }
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Every event is filed under the page name "bdsj" with the given position and event id.
     */
    private void trackEvent(String positon, String eventid) {
        StatisticsBuilder.create()
                .setPageName("bdsj")
                .setPosition(positon)
                .setEventId(eventid)
                .send();
    }

    private void showErrorDialog(String errorMsg) {
        OneButtonDialog2 checkDialog = OneButtonDialog2.create(this);
        // A generic "send failed" text stands in when the server message is empty.
        checkDialog.setContent(TextUtils.isEmpty(errorMsg) ? "发送失败" : errorMsg);
        checkDialog.show();
    }

}
