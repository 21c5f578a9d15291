/*
 * Lets the user type a new password twice and submit it through a setPasswordV4 request, after
 * checking on the device that the two entries match and are 6 to 16 characters long. Each field
 * has its own show/hide toggle and clear icon, and the confirm button is enabled only while both
 * fields hold text. Intent extras set the mode. In V4 mode a login model is loaded, a popupCount
 * request is sent, and skipping can be allowed; isBindPhone=false first asks the user to bind a
 * phone. The title-bar back button, the back key, skip and a successful submit all leave through
 * applyDarkGuide, which in V4 mode returns the login state as the result before finishing.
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
import android.widget.ImageView;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.UserInfoChangedCallback;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.ToastUtils2;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.model.ProcessDataV4Model;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.ToastUtils;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;

public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Whether the field shows plain text. Both fields start masked and each toggle click flips its
     * flag together with the field's input type and icon.
     */
    private boolean firstPasswordVisible = false;
    private boolean secondPasswordVisible = false;
    /**
     * Mirror whether each field is non-empty. The text watchers keep them current and
     * refreshConfirmButton reads them, so the button never has to query the fields.
     */
    private boolean firstPasswordFilled = false;
    private boolean secondPasswordFilled = false;

    private EditText firstPasswordEdit;
    private EditText secondPasswordEdit;
    private Button confirmButton;
    private ImageView firstPasswordToggle;
    private ImageView secondPasswordToggle;
    private ImageView clearFirstPasswordButton;
    private ImageView clearSecondPasswordButton;

    private TitleBarView titleBar;
    /**
     * Read from the intent. It decides whether applyDarkGuide sets a result and which success
     * toast is shown.
     */
    private boolean isV4;
    private LoginModelV4 loginModel;
    private int loginType;
    /**
     * Starts from the intent extra and is set to true after a successful submit, so the result
     * sent back then reports true and the "complete the setting" toast is not shown.
     */
    private boolean canSkip;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = findViewById(R.id.title_bar);
        // Default title, replaced in onCreate when V4 mode allows skipping.
        titleBar.setTitle("修改登录密码");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(v -> onBackClick(v));

        firstPasswordEdit = findViewById(R.id.etPwd1);
        secondPasswordEdit = findViewById(R.id.etPwd2);
        firstPasswordToggle = findViewById(R.id.iv_password_change1);
        secondPasswordToggle = findViewById(R.id.iv_password_change2);
        clearFirstPasswordButton = findViewById(R.id.img_clear_pwd1);
        clearSecondPasswordButton = findViewById(R.id.img_clear_pwd2);
        confirmButton = findViewById(R.id.btnModifyPwd);

        UcUiUtils.applyButtonStyle(this, confirmButton);

        firstPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The flag is updated before refreshConfirmButton so the button state reflects the
                // new text. The clear icon needs both text and focus. For example, clearing the
                // field with the icon empties it, so the icon hides itself.
                firstPasswordFilled = !TextUtils.isEmpty(s);
                refreshConfirmButton();

                if(!TextUtils.isEmpty(s) && firstPasswordEdit.hasFocus()) {
                    clearFirstPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearFirstPasswordButton.setVisibility(View.GONE);
                }

            }
        });

        /**
         * 为第一个密码框设置监听事件
         */
        firstPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                // Losing focus hides the clear icon even when the field holds text. Regaining
                // focus shows it again if the field is non-empty.
                if(!TextUtils.isEmpty(firstPasswordEdit.getText()) && b) {
                    clearFirstPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearFirstPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 监听清除密码框的叉叉
         */
        clearFirstPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Setting empty text fires afterTextChanged, which clears firstPasswordFilled,
                // disables the confirm button and hides this icon.
                firstPasswordEdit.setText("");

            }
        });

        secondPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Same rule as the first field: the flag is updated first, then the icon is shown
                // only with text and focus.
                secondPasswordFilled = !TextUtils.isEmpty(s);
                refreshConfirmButton();
                if(!TextUtils.isEmpty(s) && secondPasswordEdit.hasFocus()) {
                    clearSecondPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearSecondPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 为第二个密码框设置监听事件
         */
        secondPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if(!TextUtils.isEmpty(secondPasswordEdit.getText()) && hasFocus) {
                    clearSecondPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearSecondPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        clearSecondPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Emptying the field disables the confirm button through the text watcher.
                secondPasswordEdit.setText("");
            }
        });

        firstPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flipping the input type switches between masked text
                // (TYPE_TEXT_VARIATION_PASSWORD) and plain text
                // (TYPE_TEXT_VARIATION_VISIBLE_PASSWORD). The image shows the current state.
                if (firstPasswordVisible) {
                    // set to hide password
                    firstPasswordVisible = false;
                    firstPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    firstPasswordToggle.setImageResource(R.drawable.uc_login_password_hide);
                } else {
                    // set to display password
                    firstPasswordVisible = true;
                    firstPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    firstPasswordToggle.setImageResource(R.drawable.uc_login_password_display);
                }
            }
        });

        secondPasswordToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirrors the first toggle. Each field's visibility is independent.
                if (secondPasswordVisible) {
                    // set to hide password
                    secondPasswordVisible = false;
                    secondPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    secondPasswordToggle.setImageResource(R.drawable.uc_login_password_hide);
                } else {
                    // set to display password
                    secondPasswordVisible = true;
                    secondPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    secondPasswordToggle.setImageResource(R.drawable.uc_login_password_display);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Re-checks emptiness even though the button is disabled while either field is
                // empty.
                if (TextUtils.isEmpty(firstPasswordEdit.getText()) || TextUtils.isEmpty(secondPasswordEdit.getText())) {
                    return;
                }

                // The match check comes before the length check. For example, "abc" against "abd"
                // reports a mismatch rather than a bad length.
                if (!TextUtils.equals(firstPasswordEdit.getText(), secondPasswordEdit.getText())) {
                    showErrorDialog(ResourceUtils.getString(R.string.modify_password_length_not_same));
                    return;
                }

                // Bounds are inclusive: 6 and 16 characters pass, 5 or 17 fail. Only the first
                // field is measured because the two are already known to be equal.
                if(firstPasswordEdit.getText().length() < 6 || firstPasswordEdit.getText().length() > 16) {
                    showErrorDialog(ResourceUtils.getString(R.string.modify_password_length_not_match));
                    return;
                }

                // When UserCenterConfig holds no syncCode or fp, the value is read from
                // loginModel, which is only set when the intent carried isV4; without it
                // an empty value is used.
                String syncCode = StringUtils.isEmpty(UserCenterConfig.syncCode) ? (loginModel == null ? "" : loginModel.syncCode) : UserCenterConfig.syncCode;
                String fp = StringUtils.isEmpty(UserCenterConfig.fp) ? (loginModel == null ? "" : loginModel.fp) : UserCenterConfig.fp;
                // Sends the second field's text, which equals the first after the checks above. A
                // null request returns silently without showing any dialog.
                final UserCenterRequest request = UserCenter2345Manager.getInstance().setPasswordV4(secondPasswordEdit.getText().toString(), syncCode
                                                                                         , loginModel == null ? "" : loginModel.processData.subType, fp);
                if(request == null) {
                    return;
                }
                request.execute(new JsonCallback<CommonV4Response<ProcessDataV4Model>>() {
                    @Override
                    public void onError(final Exception ex) {
                        super.onError(ex);
                        // An empty message makes showErrorDialog fall back to its default retry
                        // text.
                        showErrorDialog("");
                        trackEvent("", "xgfailed");
                    }

                    @Override
                    public void onResponse(final CommonV4Response<ProcessDataV4Model> commonV4Response) {
                        super.onResponse(commonV4Response);
                        // A null response shows the default error dialog and sends no tracking
                        // event.
                        if(commonV4Response == null) {
                            showErrorDialog("");
                            return;
                        }
                        // On success the toast wording depends on isV4. The SDK's password-changed
                        // callback runs only if one is registered. Then canSkip becomes true and
                        // applyDarkGuide finishes the screen.
                        if(commonV4Response.isSuccess()) {
                            trackEvent("", "xgsuccess");
                            if(isV4) {
                                ToastUtils2.showErrorToast(ModifyPasswordActivity.this, "密码设置成功");
                            } else {
                                ToastUtils2.showErrorToast(ModifyPasswordActivity.this, "密码修改成功");
                            }
                            final UserInfoChangedCallback userInfoChangedCallback = UserCenterSDK.getInstance().getUserInfoChangedCallback();
                            if( userInfoChangedCallback != null) {
                                userInfoChangedCallback.onPasswordChanged();
                            }
                            canSkip =  true;
                            applyDarkGuide();
                        } else {
                            // The server's message is shown. If it is empty, the dialog uses its
                            // default text.
                            trackEvent("", "xgfailed");
                            showErrorDialog(commonV4Response.message);
                        }
                    }
                });
            }
        });

        // Read after all listeners are attached. isBindPhone defaults to true, so only an explicit
        // false shows the bind dialog, and cancelling that dialog closes this screen.
        Intent intent = getIntent();
        if(intent != null) {
            boolean isBindPhone = intent.getBooleanExtra("isBindPhone", true);
            if(!isBindPhone) {
                showBindPhoneDialog("", true);
            }
            canSkip = intent.getBooleanExtra("canSkip", false);
            // Without isV4, loginModel stays null and loginType stays 0. The popupCount call below
            // runs only in V4 mode.
            isV4 = intent.getBooleanExtra("isV4", false);
            // loginModel and loginType are only read in V4 mode; outside it they stay null and 0,
            // and the confirm click then sends empty values when the config values are
            // empty.
            if(isV4) {
                loginModel = (LoginModelV4)intent.getSerializableExtra("loginmodelv4");
                loginType = intent.getIntExtra("loginType", 0);
                // A skippable V4 flow relabels the screen as setting a password rather than
                // changing one, and shows a right-hand skip button that leaves through
                // applyDarkGuide.
                if(canSkip) {
                    titleBar.setBtnRightText("跳过");
                    titleBar.setTitle("设置登录密码");
                    confirmButton.setText("确认设置");
                    titleBar.getBtnRight().setOnClickListener(v -> onSkipClick(v));
                }
                // The response is ignored because both callbacks only delegate to the base
                // callback.
                final UserCenterRequest request = UserCenter2345Manager.getInstance().popupCount(loginModel.syncCode, loginModel.processData.subType, loginModel.processData.step, loginModel.fp);
                if(request != null) {
                    request.execute(new JsonCallback<CommonV4Response<Void>>() {
                        @Override
                        public void onError(final Exception ex) {
                            super.onError(ex);
                        }

                        @Override
                        public void onResponse(final CommonV4Response<Void> commonV4Response) {
                            super.onResponse(commonV4Response);
                        }
                    });
                }
            }
        }
        // Sent on every onCreate, including after the bind-phone dialog is shown.
        trackEvent("", "show");

    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either gives the default failure
     * text.
     */
    private void showErrorDialog(String message) {
        OneButtonDialog2 twoButtonDialog = OneButtonDialog2.create(this);
        twoButtonDialog.setContent(TextUtils.isEmpty(message) ? "修改失败，请重试" : message);
        twoButtonDialog.show();
    }

    private void onSkipClick(final View view) {
        applyDarkGuide();
    }

    /**
     * In V4 mode, returns loginModel, loginType and canSkip with RESULT_OK. When canSkip is false,
     * a long toast asks the user to finish setting the password, yet the screen still closes.
     * Outside V4 mode it only finishes, with no result set.
     */
    private void applyDarkGuide() {
        if(isV4) {
            final Intent intent = new Intent();
            intent.putExtra("loginmodelv4", loginModel);
            intent.putExtra("loginType", loginType);
            intent.putExtra("canSkip", canSkip);
            if(!canSkip) {
                ToastUtils.showLongToast("请完成设置密码操作");
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Sends the return click event before leaving. The back key skips this event.
     */
    private void onBackClick(final View view) {
        trackEvent("return", "click");
        applyDarkGuide();
    }

    private void trackEvent(String position, String eventId) {
        com.zendevan.library1.statistics.StatisticsBuilder.create().setPageName("xgmm").setPosition(position).setEventId(eventId).send();
    }

    /**
     * super is not called, so finish happens only through applyDarkGuide.
     */
    @Override
    public void onBackPressed() {
        applyDarkGuide();
    }

    /**
     * Confirm dismisses the dialog, clears the SDK's bind-phone callback and opens
     * BindPhoneActivity while this screen stays open. Cancel dismisses it and finishes this screen
     * when finishActivity is true. Each button sends its own click event, and a show event follows
     * show().
     */
    private void showBindPhoneDialog(String message, final boolean finishActivity) {
        com.zendevan.view.TwoButtonDialog2 twoButtonDialog = com.zendevan.view.TwoButtonDialog2.create(this);
        twoButtonDialog.setContent(TextUtils.isEmpty(message) ? "请先绑定手机" : message);
        twoButtonDialog.setConfirmRes(R.string.uc_to_bind_phone);
        twoButtonDialog.setCancelRes(R.string.uc_dialog_cancel);
        twoButtonDialog.setButtonListener(new com.zendevan.view.TwoButtonDialog2.OnTwoButtonListener() {
            @Override
            public void onConfirm(final com.zendevan.view.TwoButtonDialog2 dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                com.zendevan.library1.statistics.StatisticsBuilder.create().setPageName("xgmmtc").setPosition("bd").setEventId("click").send();
                UserCenterSDK.getInstance().clearBindPhoneCallback();
                startActivity(new Intent(ModifyPasswordActivity.this, BindPhoneActivity.class));
            }

            @Override
            public void onCancel(final com.zendevan.view.TwoButtonDialog2 dialog) {
                dialog.dismiss();
                if (finishActivity) {
                    ModifyPasswordActivity.this.finish();
                }
                com.zendevan.library1.statistics.StatisticsBuilder.create().setPageName("xgmmtc").setPosition("cancel").setEventId("click").send();
            }
        });
        twoButtonDialog.show();
        com.zendevan.library1.statistics.StatisticsBuilder.create().setPageName("xgmmtc").setEventId("show").send();
    }

    private void refreshConfirmButton() {
        // Enabled only when both fields are non-empty. Whether they match and their length are
        // checked on click.
        confirmButton.setEnabled(firstPasswordFilled && secondPasswordFilled);
    }

    @Override
    protected int provideContentView() {
        // Layout containing every view id that onCreate looks up.
        return R.layout.activity_password_belongto_uc2345;
    }

    @Override
    protected void onViewInitialized() {}

    @Override
    protected void performDataRequest() {}

    @Override
    protected void bindEvent() {}
}
