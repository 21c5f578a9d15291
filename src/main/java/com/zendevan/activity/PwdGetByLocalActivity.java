/*
 * First step of password recovery: the user types an account, a captcha check gates a lookup
 * request, and the bound email and phone in the reply choose the next screen. When both are
 * present, PwdGetOtherActivity opens with both of them. When only one is present, the email or
 * phone verification page opens with the username the server returned. When neither is present,
 * PwdGetOtherActivity opens with empty contacts. nextEnabled tracks whether the account field has
 * text, and applyDarkGuide copies that value onto the Next button.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.captcha.CaptchaCallback;
import com.zendevan.captcha.CaptchaManager;
import com.zendevan.captcha.CaptchaRequest;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.PhoneEmailData;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.ui.base.BaseActivity;

import java.io.IOException;

import okhttp3.Request;

public class PwdGetByLocalActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView titleBar;
    private LinearLayout firstLayout;
    private EditText accountInput;
    private ImageView clearAccountButton;
    private Button nextButton;
    private PhoneEmailData accountData;
    private String username;
    private boolean nextEnabled;

    public PwdGetByLocalActivity() {
        new Handler(Looper.getMainLooper());
        // nextEnabled starts false, matching an empty field, until the text watcher first updates
        // it.
        nextEnabled = false;
    }

    /**
     * 导航到邮箱验证页面
     */
    private void navigateToEmail(String email) {
        // This activity is not finished, so Back from the email page returns to account entry;
        // these extra keys are the ones PwdGetByEmail reads in onCreate.
        Intent intent = new Intent();
        intent.setClass(this, PwdGetByEmail.class);
        intent.putExtra("email", email);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    /**
     *导航到手机验证页面
     */
    private void navigateToPhone(String phone) {
        // Same pattern for the phone page: the extras carry the phone and the username from the
        // server, and this activity stays on the stack.
        Intent intent = new Intent();
        intent.setClass(this, PwdGetByPhone.class);
        intent.putExtra("phone", phone);
        intent.putExtra("username", username);
        startActivity(intent);
    }

    private void applyDarkGuide(){
        // Copies the current nextEnabled value onto the Next button.
        nextButton.setEnabled(nextEnabled);
    }

    private void initViews() {


        accountInput = findViewById(R.id.et_username);
        clearAccountButton = findViewById(R.id.iv_findpwd_clear_account);
        clearAccountButton.setOnClickListener(this);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("找回密码");
        titleBar.setBtnRightVisibility(View.GONE);
        // The title back button shares this activity's onClick, which matches it by the id
        // title_btn_left.
        titleBar.getBtnLeft().setOnClickListener(this);

        firstLayout = (LinearLayout) findViewById(R.id.layout_first);
        firstLayout.setVisibility(View.VISIBLE);

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field both has text and has focus; the focus
                // listener below applies the same rule, so the two stay consistent.
                if (TextUtils.isEmpty(s) || !accountInput.hasFocus()) {
                    clearAccountButton.setVisibility(View.GONE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next becomes enabled as soon as any text is present; the account format is not
                // checked on the client.
                nextEnabled = !TextUtils.isEmpty(s);
                applyDarkGuide();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || TextUtils.isEmpty(accountInput.getText())) {
                    clearAccountButton.setVisibility(View.GONE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    public void onClick(View v) {
        if(UcUiUtils.isRapidRepeat(300L)){
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_findpwd_clear_account) {
            accountInput.setText("");
            clearAccountButton.setVisibility(View.GONE);
        } else if (id == R.id.btn_next) {
            // The captcha runs before the lookup, and findPassword reads the field only after
            // captcha success, so that is the account text that is sent.
            CaptchaManager.getInstance().checkCaptcha(PwdGetByLocalActivity.this,
                    CaptchaRequest.forSessionId("PwdGetByLocalActivity"), new CaptchaCallback() {
                        @Override
                        public void onSuccess(String ticket, boolean showCaptcha) {
                            findPassword(CaptchaManager.getInstance().getCaptchaId(showCaptcha), ticket);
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
        } else if (id == R.id.title_btn_left) {
            // The back button logs its click under the account-entry page name and then closes the
            // page.
            trackEvent("zhmmsr", "return", "click");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        trackEvent("zhmmsr", "", "show");
    }

    @Override
    protected void onViewInitialized() {

    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_get_pwd_by_local_belongto_uc2345;
    }

    /**
     * 找回密码
     *
     * @param captchaId 验证码id
     * @param ticket    验证返回的票据
     */
    private void findPassword(String captchaId, String ticket) {
        // The account is captured once, so the callback forwards the exact text that was submitted
        // to PwdGetOtherActivity.
        final String account = accountInput.getText().toString();
        final UserCenterRequest request = UserCenter2345Manager.getInstance()
                .findPasswordV4(account, captchaId, ticket);
        if (request == null) return;
        request.execute(new JsonCallback<CommonV4Response<PhoneEmailData>>() {
            @Override
            public void onAfterRequest() {
                super.onAfterRequest();
                // Paired with onBeforeRequest: the loading dialog opened there is dismissed here
                // once the request completes.
                UcUiUtils.dismissLoading();
            }

            @Override
            public void onBeforeRequest(Request request) {
                super.onBeforeRequest(request);
                UcUiUtils.showLoading(PwdGetByLocalActivity.this,"正在请求服务器...");
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                UcLoginStatisticsUtils.sendLoginPageEvent("zhmmczmm", "", "unavailable");
                // The captcha for this session is dismissed, then an IOException gets the network
                // toast and any other failure gets the generic request toast.
                CaptchaManager.getInstance().dismissCaptcha("PwdGetByLocalActivity");
                if (e instanceof IOException) {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.network_exception);
                } else {
                    ToastUtils2.showToastRes(getApplicationContext(), R.string.request_exception);
                }
            }

            @Override
            public void onResponse(CommonV4Response<PhoneEmailData> response) {
                super.onResponse(response);
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    if (response.data != null) {
                        // username must be set before the navigate methods run, because they read
                        // it from the field rather than taking it as a parameter.
                        accountData = response.data;
                        String email = response.data.getEmail();
                        String phone = response.data.getPhone();
                        username = response.data.getUsername();

                        // Both contacts present leads to the choice page, only email leads to the
                        // email page, and only phone leads to the phone page. For example, a reply
                        // with email "a@x" and an empty phone takes the second branch. A
                        // successful reply with null data does nothing.
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
                            trackEvent("zhmmfs", "", "show");
                            try {
                                // If starting the choice page throws, the stack trace is printed
                                // and the user stays on this screen.
                                PwdGetOtherActivity.start(PwdGetByLocalActivity.this, phone, email, account);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(email) && TextUtils.isEmpty(phone)) {
                            navigateToEmail(email);
                        } else if(TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
                            navigateToPhone(phone);
                        } else {
                            trackEvent("zhmmwbd", "", "show");
                            // With no bound contact, the choice page is still opened, with empty
                            // phone and email.
                            PwdGetOtherActivity.start(PwdGetByLocalActivity.this, "", "", account);
                        }
                    }
                } else {
                    // On a server-side failure the captcha is dismissed and the server's message
                    // is shown.
                    CaptchaManager.getInstance().dismissCaptcha("PwdGetByLocalActivity");
                    ToastUtils2.showToast(getApplicationContext(), response.message);
                }

            }
        });
    }

    /**
     * Unlike the email page, the caller chooses the page name, so one helper can log events for
     * several pages.
     */
    private void trackEvent(String pageName, String position, String claim) {
        StatisticsBuilder.create()
                .setPageName(pageName)
                .setPosition(position)
                .setEventId(claim)
                .send();
    }

    public static void start(Context context) {
        // A null context does nothing. A context that is not an Activity gets
        // FLAG_ACTIVITY_NEW_TASK, because Android requires that flag when starting an activity
        // from outside an activity.
        if (context != null) {
            Intent intent = new Intent(context, PwdGetByLocalActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
