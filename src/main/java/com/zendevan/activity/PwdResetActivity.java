/*
 * Runs the password-reset screen: the user types a new password twice, and the new password is
 * sent, together with a user name and token taken from the launching intent, to modifyPasswordV4.
 * Text watchers and focus listeners keep the two clear buttons and the next button in step with
 * what is typed. The two eye icons switch each field between hidden and plain text. The next click
 * checks that the two entries match and are 6 to 16 characters long. On a successful reply the
 * stored account state is cleared and the password login page is opened.
 */
package com.zendevan.activity;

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

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.common.AccountStateManager;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.TokenModel;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;

public class PwdResetActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView mTitleBar;
    private EditText    etPwd;         // 密码
    private EditText    etPwd2;        // 密码
    private FrameLayout fl_clearAccount;
    private FrameLayout fl_clearAccount2;
    private ImageView   iv_eye;
    private ImageView   iv_eye2;
    private Button      mBtnNext;

    /**
     * Whether each field currently shows plain text; flipped by its eye icon, and used to decide
     * which way the next toggle goes.
     */
    private boolean pwdDisplay = false;
    private boolean pwd2Display = false;
    /**
     * Whether each field is non-empty, refreshed after every edit; applyDarkGuide needs both to be
     * true before it enables the next button.
     */
    private boolean pwdState = false;
    private boolean pwd2State = false;
    /**
     * Both come from the launching intent in onCreate and are passed unchanged to
     * modifyPasswordV4; this class never checks them.
     */
    private String  username;
    private String  passwordToken;

    @Override
    protected int provideContentView() {
        return R.layout.activity_pwd_reset_belongto_uc2345;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The extra keys "userName" and "token" must match what the starting activity put into the
        // intent, or both values are null.
        username = getIntent().getStringExtra("userName");
        passwordToken = getIntent().getStringExtra("token");
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setTitle("重设密码");
        mTitleBar.setBtnRightVisibility(View.GONE);
        // The back button records a return click before closing, so the statistics event is sent
        // even though the screen is finishing.
        mTitleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                finish();
            }
        });
        etPwd = (EditText) findViewById(R.id.et_new_password);
        etPwd2 = (EditText) findViewById(R.id.etPwd2);
        fl_clearAccount = (FrameLayout) findViewById(R.id.iv_restpwd_clear_account_layout);
        fl_clearAccount.setOnClickListener(this);
        fl_clearAccount2 = (FrameLayout) findViewById(R.id.iv_restpwd_clear_account_layout2);
        fl_clearAccount2.setOnClickListener(this);
        iv_eye = (ImageView) findViewById(R.id.iv_pwd_reset_eye);
        iv_eye2 = (ImageView) findViewById(R.id.iv_pwd_reset_eye2);
        iv_eye.setOnClickListener(this);
        iv_eye2.setOnClickListener(this);
        etPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text and focus; the focus
                // listener below applies the same rule when focus moves.
                if (!TextUtils.isEmpty(s) && etPwd.hasFocus()) {
                    fl_clearAccount.setVisibility(View.VISIBLE);
                } else {
                    fl_clearAccount.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set in afterTextChanged so that it reflects the final text of the
                // edit, including text cleared with setText("").
                pwdState = !TextUtils.isEmpty(s);
                applyDarkGuide();
            }
        });
        etPwd2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && etPwd2.hasFocus()) {
                    fl_clearAccount2.setVisibility(View.VISIBLE);
                } else {
                    fl_clearAccount2.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd2State = !TextUtils.isEmpty(s);
                applyDarkGuide();
            }
        });

        // Hides this field's clear button when it loses focus and shows it again on focus if text
        // remains, so at most the focused field shows its clear button.
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(etPwd.getText())) {
                    fl_clearAccount.setVisibility(View.VISIBLE);
                } else {
                    fl_clearAccount.setVisibility(View.GONE);
                }
            }
        });
        etPwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(etPwd2.getText())) {
                    fl_clearAccount2.setVisibility(View.VISIBLE);
                } else {
                    fl_clearAccount2.setVisibility(View.GONE);
                }
            }
        });
        // Its enabled state changes only when applyDarkGuide runs, which happens after each text
        // change in either field.
        mBtnNext = (Button) findViewById(R.id.btn_next);
        UcUiUtils.applyButtonStyle(this, mBtnNext);
        mBtnNext.setOnClickListener(this);
        trackEvent("", "show");
    }



    @Override
    protected void bindEvent() {
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onViewInitialized() {
    }

    /**
     * Enables next only when both fields hold text; for example, clearing the confirmation field
     * sets pwd2State to false and disables the button.
     */
    private void applyDarkGuide() {
        if (pwdState && pwd2State) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    /**
     * Falls back to the built-in retry message when msg is null or empty.
     */
    private void showErrorDialog(String msg) {
        OneButtonDialog2 dialog = OneButtonDialog2.create(this);
        dialog.setContent(TextUtils.isEmpty(msg) ? "修改失败，请重试" : msg);
        dialog.show();
    }

    /**
     * Does the same toggle as the first field's eye branch in onClick, but for the confirmation
     * field and its icon.
     */
    private void toggleConfirmPassword() {
        if (!pwd2Display) {
            iv_eye2.setImageResource(R.drawable.uc_login_password_display);
            pwd2Display = true;
            etPwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_eye2.setImageResource(R.drawable.uc_login_password_hide);
            pwd2Display = false;
        }
        // Puts the cursor back at the end of the text after the input type has changed, so typing
        // goes on from the end.
        etPwd2.setSelection(etPwd2.getText().length());
    }

    @Override
    public void onClick(View v) {
        // A click for which isRapidRepeat(300L) returns true is ignored entirely, whichever view
        // sent it.
        if (UcUiUtils.isRapidRepeat(300L)) return;
        // Clearing the text also runs the text watcher, which turns pwdState off and disables the
        // next button.
        if (v.getId() == R.id.iv_restpwd_clear_account_layout) { // 密码
            etPwd.setText("");
            fl_clearAccount.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_pwd_reset_eye) {
            // Visible mode uses the visible-password variation; hidden mode combines the text
            // class with the password variation, and the icon changes to match.
            if (!pwdDisplay) {
                iv_eye.setImageResource(R.drawable.uc_login_password_display);
                pwdDisplay = true;
                etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                iv_eye.setImageResource(R.drawable.uc_login_password_hide);
                pwdDisplay = false;
            }
            etPwd.setSelection(etPwd.getText().length());
        } else if (v.getId() == R.id.iv_restpwd_clear_account_layout2) {
            etPwd2.setText("");
            fl_clearAccount2.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_pwd_reset_eye2) {
            toggleConfirmPassword();
        } else if (v.getId() == R.id.btn_next) {
            // The click is tracked before validation, so it is counted even when the checks below
            // fail.
            trackEvent("next", "click");
            String pwdStr = etPwd.getText().toString();
            String pwd2Str = etPwd2.getText().toString();
            // If either field is empty, nothing happens and no dialog is shown.
            if (!TextUtils.isEmpty(pwdStr) && !TextUtils.isEmpty(pwd2Str)) {
                if (TextUtils.equals(pwdStr, pwd2Str)) {
                    // Both lengths must fall within 6 to 16 inclusive: "abc123" (6) passes, while
                    // "abc12" (5) or a 17-character entry shows the length dialog.
                    if (pwdStr.length() >= 6 && pwdStr.length() <= 16 && pwd2Str.length() >= 6
                            && pwd2Str.length() <= 16) {

                        UserCenterRequest request =
                            UserCenter2345Manager.getInstance().modifyPasswordV4(username, pwdStr, passwordToken);
                        // A null request means no call is made and the user gets no feedback.
                        if (request == null) return;
                        request.execute(new JsonCallback<CommonV4Response<TokenModel>>() {
                            @Override
                            public void onResponse(CommonV4Response<TokenModel> response) {
                                super.onResponse(response);
                                // A null response is ignored silently.
                                if (response == null) return;
                                if (response.isSuccess()) {
                                    // UI work runs only if ContextUtils.checkContext accepts this
                                    // activity, because the reply can arrive after the screen has
                                    // gone.
                                    if (!ContextUtils.checkContext(PwdResetActivity.this))
                                        return;
                                    ToastUtils2.showErrorToast(PwdResetActivity.this, "重置密码成功");
                                    // Stored account state is cleared before the password login
                                    // page opens, so the user has to sign in again with the new
                                    // password.
                                    AccountStateManager.getInstance().clear();
                                    UserCenterSDK.getInstance().enterOtherLoginPage(PwdResetActivity.this, UcLoginType.PASSWORD.getTypeName());
                                } else {
                                    // The failure toast uses the application context, so it does
                                    // not depend on this activity still being alive, and it
                                    // appends the server's message.
                                    ToastUtils2.showToast(getApplicationContext(), "重置密码失败:" + response.message);

                                }
                            }
                        });
                    } else {
                        // Reached when the entries match but the length is outside 6 to 16.
                        showErrorDialog(ResourceUtils.getString(R.string.modify_password_length_not_match));
                    }
                } else {
                    // Reached when the two entries differ.
                    showErrorDialog(ResourceUtils.getString(R.string.modify_password_length_not_same));
                }
            }
        }
    }

    /**
     * Every event shares one fixed page name; checkName becomes the position and refer becomes the
     * event id, for example ("next", "click") from the next button.
     */
    private void trackEvent(String checkName, String refer) {
        StatisticsBuilder.create().setPageName("zhmmczmm").setPosition(checkName).setEventId(refer).send();
    }
}
