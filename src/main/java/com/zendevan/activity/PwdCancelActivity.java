/*
 * Runs an account logoff screen that verifies the user by the account password. The user types the
 * password and can toggle whether it is shown. The next button is enabled only while the field is
 * non-empty. After a captcha check, the next button sends the password with the logoff type and
 * way from the "bean" argument. On a 200 reply the SDK account callback is told,
 * CancelSuccessActivity opens and the screen finishes with RESULT_OK; any other code shows the
 * server message in a dialog.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginGuideModel;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.ToastUtils;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;

/**
 * 密码注销页
 */
public class PwdCancelActivity extends BaseActivity {

    private TitleBarView titleBar;
    /**
     * Holds the password typed by the user; its text is the credential that cancelAccount sends.
     */
    private EditText verifyCodeEdit;
    private FrameLayout clearAccountLayout;
    private ImageView passwordEyeView;
    private Button nextButton;
    private LoginGuideModel guideModel;
    /**
     * Mirrors whether the password field is non-empty and is the only input to updateNextButton.
     */
    private boolean hasText = false;
    /**
     * Tracks the eye toggle; it starts false, which matches a hidden password.
     */
    private boolean passwordVisible = false;

    private void updateNextButton() {
        nextButton.setEnabled(hasText);
    }

    /**
     * The shown state uses the visible-password variation alone, and the hidden state uses the
     * text class combined with the password variation. The eye icon changes together with the
     * flag. The cursor is moved back to the end of the text after the input type changes.
     */
    private void togglePasswordVisibility() {
        if (!passwordVisible) {
            passwordEyeView.setImageResource(R.drawable.uc_login_password_display);
            passwordVisible = true;
            verifyCodeEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEyeView.setImageResource(R.drawable.uc_login_password_hide);
            passwordVisible = false;
        }
        verifyCodeEdit.setSelection(verifyCodeEdit.getText().length());
    }


    @Override
    protected int provideContentView() {
        return R.layout.activity_pwd_cancel_uc2345;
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

    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
        // Left null when the "bean" argument is missing; cancelAccount reads logoffType and
        // logoffWay from it.
        guideModel = (LoginGuideModel) arguments.getSerializable("bean");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackClick("", "show");
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 注册UI监听
     */
    private void bindListeners() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PwdCancelActivity.this.trackClick("return", "click");
                PwdCancelActivity.this.finish();
            }
        });
        // Runs on every edit, including the setText from the clear control, so hasText always
        // follows the field.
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
                PwdCancelActivity.this.updateNextButton();
            }
        });
        // Checks run in this order: the click is always tracked; then a repeat within 500 ms, an
        // empty password, or a missing login ticket each stop the flow. Only after all of them
        // pass does the captcha check start.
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
                // Stored in a final local so the captcha callback uses the ticket read at click
                // time.
                final String ticket = UserCenterConfig.ticket;
                if (StringUtils.isEmpty(ticket)) {
                    ToastUtils.showLongToast("请先登录");
                    return;
                }
                // The captcha session id "PwdCancelActivity" keeps this check apart from the phone
                // screen's sessions. The captcha id depends on skipRequestCode.
                CaptchaManager.getInstance().checkCaptcha(PwdCancelActivity.this, CaptchaRequest.forSessionId("PwdCancelActivity"), new CaptchaCallback() {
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
        nextButton = findViewById(R.id.btnNext);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        clearAccountLayout = findViewById(R.id.iv_restpwd_clear_account_layout);
        // Clears the password and hides this control itself.
        clearAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
                clearAccountLayout.setVisibility(View.GONE);
            }
        });
        passwordEyeView = findViewById(R.id.iv_pwd_reset_eye);
        passwordEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility();
            }
        });
        titleBar.setTitle("账号注销");
        titleBar.setBtnRightVisibility(View.GONE);
        UcUiUtils.applyButtonStyle(this, nextButton);
    }

    private void trackClick(String position, String eventId) {
        StatisticsBuilder.create()
                .setPageName("zhzx")
                .setPosition(position)
                .setEventId(eventId)
                .send();
    }

    private void showErrorDialog(String message) {
        OneButtonDialog2 dialog = OneButtonDialog2.create(this);
        // Uses the server's message when there is one and falls back to a default text when it is
        // null or empty.
        dialog.setContent(TextUtils.isEmpty(message) ? "发送失败" : message);
        dialog.show();
    }

    /**
     * If the manager returns no request, the method returns without feedback and the screen stays
     * as it is.
     */
    private void cancelAccount(String ticket, String captchaId, String captchaToken) {
        UserCenterRequest request = UserCenter2345Manager.getInstance().cancelAccountPwdV4(ticket,
                guideModel.logoffType, guideModel.logoffWay, verifyCodeEdit.getText().toString(), captchaId, captchaToken);
        if (request == null) {
            return;
        }
        request.execute(new JsonCallback<CommonV4Response<Void>>() {

            @Override
            public void onError(Exception e) {
                // Network errors are only passed to the base callback; the screen shows nothing.
                super.onError(e);
            }

            @Override
            public void onResponse(CommonV4Response<Void> response) {
                super.onResponse(response);
                // checkContext skips all UI work once the activity is no longer usable.
                if (ContextUtils.checkContext(PwdCancelActivity.this) && null != response) {
                    if (response.code == 200) {
                        if (UserCenterSDK.getInstance().getAccountCallBack() != null) {
                            UserCenterSDK.getInstance().getAccountCallBack().onAccountCancel();
                        }
                        Intent intent = new Intent(PwdCancelActivity.this, CancelSuccessActivity.class);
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
