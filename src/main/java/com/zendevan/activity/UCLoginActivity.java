/*
 * Drives a login screen that offers phone-code, account-password, WeChat and QQ login, and shows
 * one panel at a time based on an ordered list of login type names. onViewInitialized builds a
 * LoginPresenter and takes its type list, moving the launch extra to the front when there is one.
 * It then binds views, makes the first type the current one, and lays out that panel plus icons
 * for the other types. The presenter calls back through the ViewCallback methods here to read
 * inputs, check agreement, show error dialogs, open the code-entry screen and close the page. The
 * protocol checkbox state is shared through LoginStateHolder, and most user actions are reported
 * as statistics events tagged with the current type's page name.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevan.PhoneUtils;
import com.zendevan.PressBackTwiceCallback;
import com.zendevan.R;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.UiOptionActionCallBack;
import com.zendevan.common.LoginStateHolder;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.SpanBuilder;
import com.zendevan.common.SpanText;
import com.zendevan.common.ToastUtils2;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.model.UcLoginType;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.DataUtil;
import com.zendevan.library1.util.JsonUtils;
import com.zendevan.library1.util.NetworkUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.listener.UcClickFastListener;
import com.zendevan.listener.UcClickFastSpan;
import com.zendevan.listener.UcOnLimitClickHelper;
import com.zendevan.listener.UcOnLimitClickListener;
import com.zendevan.login2.LoginApi;
import com.zendevan.login2.LoginInterceptor;
import com.zendevan.login2.LoginPresenter;
import com.zendevan.manager.UiOptionManager;
import com.zendevan.module.sms.SmsPresenter;
import com.zendevan.theme.ThemeManager;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.OneButtonDialog2;
import com.zendevan.view.PhoneEditText;
import com.zendevan.view.ProtocolDialog;
import com.zendevan.view.TwoButtonDialog2;
import com.zendevan.view.callback.ViewCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with UiOptionManager as a callback in onViewInitialized and removed again in
 * onDestroy.
 */
public class UCLoginActivity extends BaseActivity implements ViewCallback, UiOptionActionCallBack {

    /**
     * Phone field. Its getPhoneText value is used for validation, code sending and opening the
     * code screen, and it is prefilled from the saved KEY_LOGIN_PHONEv3 value.
     */
    private PhoneEditText phoneInput;
    /**
     * Send-code button of the phone panel. updateSendCodeButton enables it only while phoneInvalid
     * is false.
     */
    private Button phoneLoginButton;
    /**
     * Created in the field initializer with this activity. It is used only to check SMS permission
     * when the phone type is first or is selected.
     */
    private SmsPresenter smsPresenter = SmsPresenter.create(this);
    /**
     * Created lazily by showMessage and dismissed by dismissLoading, onBack and onDestroy. It
     * stays null until the first showMessage.
     */
    private Dialog loadingDialog;
    private ImageView clearPhoneView;

    private View accountLoginLayout;
    /**
     * Ordered type names. The first entry is the panel shown at start. The field is null until the
     * presenter supplies a list, and applyDarkGuide turns a null into a phone-only list.
     */
    private List<String> loginTypes; // 设置的登录类型
    /**
     * Container that refreshOtherLoginIcons refills with one icon per type other than
     * currentLoginType.
     */
    private LinearLayout otherLoginIconLayout;
    /**
     * Wrapper around the icon row. It is visible only when more than one login type is configured.
     */
    private View otherLoginWayLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;
    private ImageView logoView;
    private ImageView clearPasswordView;
    private ImageView passwordStateView;
    private ImageView clearAccountView;
    private TextView forgetPasswordText;

    private View weChatLoginLayout;
    private View qqLoginLayout;
    private View phoneLoginLayout;

    private TextView protocolText;
    private TextView weChatLoginText;
    private TextView qqLoginText;
    private View checkBoxLayout;
    private CheckBox checkBox;
    /**
     * Starts false to match the hidden-password input type set in initAccountPasswordViews, and
     * flips on each tap of the eye icon.
     */
    private boolean passwordVisible = false;
    /**
     * When false, handleResult reports agreement without reading the checkbox. initProtocol sets
     * it to true.
     */
    private boolean needProtocolCheck = true;
    /**
     * Created on the thread that constructs the activity. It only carries resetCodeRunnable and is
     * emptied in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Set by reset and cleared five seconds later. While it is true, the send-code button only
     * shows a frequency toast.
     */
    private boolean codeSending = false;

    private View weChatLoginButton;
    private View qqLoginButton;
    /**
     * Created once in onViewInitialized. Every click path checks it for null before use.
     */
    private LoginApi loginPresenter;
    /**
     * Type name of the visible panel. It selects the layout in updateLoginTypeView, is the type
     * left out of the icon row, and supplies the page name for every statistics event.
     */
    private String currentLoginType;
    private View protocolLayout;

    /**
     * Both dividers are toggled only in bottom-protocol mode, where exactly one is shown depending
     * on whether the panel is a third-party one.
     */
    private View normalLoginDividerView;
    private View loginPageDividerView;

    /**
     * Kept in a field so the same instance can be removed before it is reposted in reset, and
     * removed again on destroy.
     */
    private Runnable resetCodeRunnable = UCLoginActivity.this::resetCodeState;

    /**
     * Read from the UI option in onCreate. When true, initViews binds the bottom protocol views
     * and setProtocolTopMargin switches dividers instead of setting a margin.
     */
    private boolean setUpBottom = false;


    /**
     * One handler shared by the login, password clear, eye, WeChat, QQ, forgot-password and icon
     * views, each wrapped in UcOnLimitClickHelper. It dispatches on view identity, while inflated
     * icon items are matched by id because there can be several.
     */
    private UcOnLimitClickListener onLimitClickListener = new UcOnLimitClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // Password login runs only with a network connection. The presenter then runs
            // loginWithCaptcha with request code 200.
            if (v == loginButton) {//账号登录
                if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
                    ToastUtils2.showNetworkError(UCLoginActivity.this);
                    return;
                }
                if (loginPresenter != null) {
                    loginPresenter.loginWithCaptcha(getActivity(), 200);
                }
            } else if (v == forgetPasswordText) {//通过本地找回
                PwdGetByLocalActivity.start(UCLoginActivity.this);
                // The event is sent after the recovery screen starts and carries the current
                // type's page name.
                showDialog("wjmm", "click");
            } else if (v == weChatLoginButton) {//微信登录
                if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
                    ToastUtils2.showNetworkError(UCLoginActivity.this);
                    return;
                }
                if (loginPresenter != null) {
                    loginPresenter.loginByWeChat(getActivity());
                    // The transfer event is sent whether or not the agreement box is ticked.
                    showDialog("", "transfer");
                    // The WeChat login has already been started at this point. handleResult(false,
                    // null) only reads the checkbox without opening the privacy dialog, so the
                    // login click event is logged only when the box is ticked.
                    if (handleResult(false, null)) {
                        showDialog("login", "click");
                    }
                }
            } else if (v == qqLoginButton) {
                if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
                    ToastUtils2.showNetworkError(UCLoginActivity.this);
                    return;
                }
                if (loginPresenter != null) {
                    // Same order as the WeChat branch: start the login, log the transfer event,
                    // then log the click only if the box is ticked.
                    loginPresenter.loginByQQ(getActivity());
                    showDialog("", "transfer");
                    if (handleResult(false, null)) {
                        showDialog("login", "click");
                    }
                }
            } else if (v == clearPasswordView) {
                // Clearing triggers the password watcher, which disables the login button and
                // hides this icon.
                passwordInput.setText("");
            } else if (v == passwordStateView) {
                if (passwordVisible) {
                    passwordVisible = false;
                    // Switching between password and visible-password variants keeps
                    // TYPE_CLASS_TEXT, so only the masking changes.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordStateView.setImageResource(R.drawable.uc_login_password_hide);
                } else {
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordStateView.setImageResource(R.drawable.uc_login_password_display);
                }
                // Changing the input type moves the cursor, so it is put back after the last
                // character.
                moveCursorToEnd();
            } else if (v.getId() == R.id.itemIconLayout) {
                Object tag = v.getTag();
                onLoginTypeClick(tag);
            }
        }
    };

    /**
     * Value of the PHONE_FIRST extra. setLoginTypes treats it as a type name to place first, and
     * onCreate compares it with the phone type name. It is null when the extra is absent.
     */
    private String firstPhone;

    /**
     * Returns false for a null context, or when building or starting the intent throws. A
     * non-Activity context gets FLAG_ACTIVITY_NEW_TASK because starting an activity from outside
     * an activity requires a task. The phone argument travels as PHONE_FIRST and may be null.
     */
    public static boolean startLoginActivity(Context context, String phone) {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(context, UCLoginActivity.class);
            intent.putExtra("PHONE_FIRST", phone);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The phone text watcher is attached later in bindPhoneListeners, so setting the saved text
     * here does not trigger it. That is why phoneInvalid and the button are computed directly.
     * With no saved value, phoneInvalid keeps its initial true.
     */
    private void initPhoneView() {
        phoneInput = findViewById(R.id.etPhone);
        phoneLoginButton = findViewById(R.id.btnBinding);
        UcUiUtils.applyButtonStyle(this,phoneLoginButton);
        clearPhoneView = findViewById(R.id.imgClearPhone);

        String phone = DataUtil.getString(this, "KEY_LOGIN_PHONEv3");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInvalid = !PhoneUtils.isPhoneNumber(phone);
            updateSendCodeButton();
        }
    }

    /**
     * Builds the agreement sentence from string resources: leading text in the theme color, then
     * protocol and privacy links in the link color, plus a promotion letter link when that config
     * flag is on. Each link forwards its title string to the SDK login callback, and records an
     * event only when a callback is registered.
     */
    private void initProtocol() {
        UcClickFastSpan protocolSpan = new UcClickFastSpan() {
            @Override
            public void onFastClick(View widget) {
                ILoginCallBack loginCallback = UserCenterSDK.getInstance().getLoginCallBack();
                if (loginCallback != null) {
                    loginCallback.onProtocolClick(UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_protocol_str));
                    showDialog("fwxy", "click");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        };
        UcClickFastSpan privacySpan = new UcClickFastSpan() {
            @Override
            public void onFastClick(View widget) {
                ILoginCallBack loginCallback = UserCenterSDK.getInstance().getLoginCallBack();
                if (loginCallback != null) {
                    loginCallback.onPrivacyClick(UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_privacy_str));
                    showDialog("yszc", "click");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);
                }
            }
        };

        // ThemeManager chooses one of the two color resources, and ResourceUtils resolves it to a
        // color value.
        int protocolTextColor = ResourceUtils.getColor(this, ThemeManager.getInstance().getColor(R.color.L_C021, R.color.D_C021));

        int protocolLinkTextColor = ResourceUtils.getColor(this, R.color.color_text_protocol_blue);

        SpanBuilder spanBuilder = SpanBuilder.create()
                .append(new SpanText().setText(ResourceUtils.getString(R.string.uc_login_page_protocol_1)).setColor(protocolTextColor))
                .append(new SpanText().setText(ResourceUtils.getString(R.string.uc_login_page_protocol_2)).setColor(protocolLinkTextColor).setClickSpan(protocolSpan))
                .append(new SpanText().setText(" ").setColor(protocolTextColor))
                .append(new SpanText().setText(ResourceUtils.getString(R.string.uc_login_page_protocol_4)).setColor(protocolLinkTextColor).setClickSpan(privacySpan));
        // The promotion letter link is appended last, after another single-space separator.
        if (UserCenterConfig.supportPromotionCommitmentLetter) {
            UcClickFastSpan promotionCommitmentSpan = new UcClickFastSpan() {
                @Override
                public void onFastClick(View widget) {
                    ILoginCallBack loginCallback = UserCenterSDK.getInstance().getLoginCallBack();
                    if (loginCallback != null) {
                        loginCallback.onPromotionCommitmentLetterClick(UserCenterSDK.getInstance().getContext().getString(R.string.uc_login_promotion_commitment_letter_str));
                        showDialog("tgcnh", "click");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if (ds != null) {
                        ds.setUnderlineText(false);
                    }
                }
            };
            spanBuilder
                    .append(new SpanText().setText(" ").setColor(protocolTextColor))
                    .append(new SpanText().setText(ResourceUtils.getString(R.string.uc_login_page_protocol_5)).setColor(protocolLinkTextColor).setClickSpan(promotionCommitmentSpan));
        }
        spanBuilder.applyTo(protocolText);
        // LinkMovementMethod is what lets the click spans receive taps. The transparent highlight
        // stops the link from flashing a background when tapped.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));

        needProtocolCheck = true;
        checkBoxLayout.setOnClickListener(v -> onCheckBoxClick(v));
        // The checkbox starts from the shared LoginStateHolder flag rather than from the layout
        // default.
        checkBox.setChecked(LoginStateHolder.isProtocolChecked());
    }

    /**
     * Runs five seconds after reset, through resetCodeRunnable, to allow code sending again.
     */
    private void resetCodeState() {
        codeSending = false;
    }

    /**
     * Shows exactly one panel and button for currentLoginType, sets the background the UI option
     * gives for that type, and positions the protocol block. A type name matching none of the four
     * falls back to the phone layout. Returns early when currentLoginType is null, and otherwise
     * logs a show event on every call.
     */
    private void updateLoginTypeView() {
        UcLog.i("LoginActivity default loginType : " + currentLoginType);
        if (currentLoginType == null) {
            return;
        }
        showDialog("", "show");
        int setMargin = getResources().getDimensionPixelOffset(R.dimen.top_margin_protocol_login);
        int setThirdMargin = getResources().getDimensionPixelOffset(R.dimen.top_margin_protocol_login_third_party);
        if (TextUtils.equals(currentLoginType, UcLoginType.PASSWORD.getTypeName())) {
            UcUiUtils.setLoginBackground(findViewById(R.id.login_root_view), UserCenterSDK.getInstance().getUiOption().getBackgroundConfig().getAccountBgRes());
            accountLoginLayout.setVisibility(View.VISIBLE);
            forgetPasswordText.setVisibility(View.VISIBLE);
            weChatLoginLayout.setVisibility(View.GONE);
            qqLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            phoneLoginButton.setVisibility(View.GONE);
            qqLoginButton.setVisibility(View.GONE);
            weChatLoginButton.setVisibility(View.GONE);
            // Password and phone panels use the normal protocol margin. WeChat and QQ use the
            // third-party margin and their own label text.
            setProtocolTopMargin(setMargin, false);

        } else if (TextUtils.equals(currentLoginType, UcLoginType.WX.getTypeName())) {
            UcUiUtils.setLoginBackground(findViewById(R.id.login_root_view), UserCenterSDK.getInstance().getUiOption().getBackgroundConfig().getWxBgRes());
            accountLoginLayout.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.GONE);
            weChatLoginLayout.setVisibility(View.VISIBLE);
            qqLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            phoneLoginButton.setVisibility(View.GONE);
            qqLoginButton.setVisibility(View.GONE);
            weChatLoginButton.setVisibility(View.VISIBLE);
            updateLoginSpanText(UcLoginType.WX.getTypeName());
            setProtocolTopMargin(setThirdMargin, true);
        } else if (TextUtils.equals(currentLoginType, UcLoginType.QQ.getTypeName())) {
            UcUiUtils.setLoginBackground(findViewById(R.id.login_root_view), UserCenterSDK.getInstance().getUiOption().getBackgroundConfig().getQqBgRes());
            accountLoginLayout.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.GONE);
            weChatLoginLayout.setVisibility(View.GONE);
            qqLoginLayout.setVisibility(View.VISIBLE);
            phoneLoginLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            phoneLoginButton.setVisibility(View.GONE);
            qqLoginButton.setVisibility(View.VISIBLE);
            weChatLoginButton.setVisibility(View.GONE);
            updateLoginSpanText(UcLoginType.QQ.getTypeName());
            setProtocolTopMargin(setThirdMargin, true);
        } else if (TextUtils.equals(currentLoginType, UcLoginType.PHONE.getTypeName())) {
            UcUiUtils.setLoginBackground(findViewById(R.id.login_root_view), UserCenterSDK.getInstance().getUiOption().getBackgroundConfig().getPhoneBgRes());
            accountLoginLayout.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.GONE);
            weChatLoginLayout.setVisibility(View.GONE);
            qqLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            phoneLoginButton.setVisibility(View.VISIBLE);
            qqLoginButton.setVisibility(View.GONE);
            weChatLoginButton.setVisibility(View.GONE);
            setProtocolTopMargin(setMargin, false);
        } else {
            UcUiUtils.setLoginBackground(findViewById(R.id.login_root_view), UserCenterSDK.getInstance().getUiOption().getBackgroundConfig().getPhoneBgRes());
            accountLoginLayout.setVisibility(View.GONE);
            forgetPasswordText.setVisibility(View.GONE);
            weChatLoginLayout.setVisibility(View.GONE);
            qqLoginLayout.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            phoneLoginButton.setVisibility(View.VISIBLE);
            qqLoginButton.setVisibility(View.GONE);
            weChatLoginButton.setVisibility(View.GONE);
            setProtocolTopMargin(setMargin, false);
        }
        // The icon row appears only with two or more types, because the current one is left out of
        // it. For example, [phone, wx] shows a single WeChat icon, while [phone] hides the row.
        List<String> apply = applyDarkGuide();
        if (apply.size() > 1) {
            otherLoginWayLayout.setVisibility(View.VISIBLE);
            refreshOtherLoginIcons();
        } else {
            otherLoginWayLayout.setVisibility(View.GONE);
        }

    }

    // 先改变软键盘的文本，再移动光标
    // 可以包含点击密码可见、点击clear后的密码框文本
    private void moveCursorToEnd() {
        // Skips null or empty text, where there is no end position to move to.
        if (passwordInput != null && passwordInput.getText() != null && !TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setSelection(passwordInput.getText().toString().length());
        }
    }

    /**
     * Binds the password panel, starts it in hidden-password mode with the login button disabled,
     * prefills the saved account, and adds watchers that enable login only when both fields have
     * text. It uses forgetPasswordText, which initLoginTypes binds before calling it.
     */
    private void initAccountPasswordViews() {
        weChatLoginButton = findViewById(R.id.btnWeChatLogin);
        qqLoginButton = findViewById(R.id.btnQQLogin);
        accountInput = findViewById(R.id.accountEditText);
        passwordInput = findViewById(R.id.passwordEditText);
        loginButton = findViewById(R.id.loginBtn);
        clearPasswordView = findViewById(R.id.clearPasswordImage);
        passwordStateView = findViewById(R.id.passwordStateImage);
        clearAccountView = findViewById(R.id.clearAccountImage);

        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordStateView.setImageResource(R.drawable.uc_login_password_hide);
        loginButton.setEnabled(false);
        clearPasswordView.setVisibility(View.INVISIBLE);
        UcUiUtils.applyButtonStyle(this,loginButton);
        String accountName = DataUtil.getString(this, "KEY_LOGIN_ACCOUNTv3");
        if (!TextUtils.isEmpty(accountName)) {
            // The text is set before the watchers are added, so the login button stays disabled
            // even with a saved account.
            accountInput.setText(accountName);
        }

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isAgreementChecked returns whether both the account and password fields hold
                // text, so this keeps the button in step with both inputs.
                loginButton.setEnabled(isAgreementChecked());
                // The account clear icon shows only while the field is focused and non-empty, and
                // is removed with GONE otherwise.
                if (accountInput.hasFocus() && !TextUtils.isEmpty(accountInput.getText())) {
                    clearAccountView.setVisibility(View.VISIBLE);
                } else {
                    clearAccountView.setVisibility(View.GONE);
                }
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(accountInput.getText())) {
                    clearAccountView.setVisibility(View.VISIBLE);
                } else {
                    clearAccountView.setVisibility(View.GONE);
                }
            }
        });
        clearAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loginButton.setEnabled(isAgreementChecked());
                // The password clear icon uses INVISIBLE rather than GONE, so its space stays
                // reserved and the field width does not change.
                clearPasswordView.setVisibility(!(passwordInput.hasFocus() && !TextUtils.isEmpty(passwordInput.getText())) ? View.INVISIBLE : View.VISIBLE);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes use the same rule as the watcher: visible only when focused and
                // non-empty.
                clearPasswordView.setVisibility(!(hasFocus && !TextUtils.isEmpty(passwordInput.getText())) ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // Each view gets its own UcOnLimitClickHelper wrapping the shared listener.
        loginButton.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        clearPasswordView.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        passwordStateView.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        weChatLoginButton.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        qqLoginButton.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        forgetPasswordText.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
    }

    /**
     * Must run before initLoginTypes, because updateLoginTypeView positions protocolLayout and the
     * dividers bound here. initProtocol, called last, needs the checkbox and protocol views chosen
     * just above.
     */
    private void initViews() {
        UcDefaultConfig.UiOption ui = UserCenterSDK.getInstance().getUiOption();
        View backLayout = findViewById(R.id.backView);
        if (backLayout != null) {
            // INVISIBLE rather than GONE keeps the header layout the same whether or not the back
            // icon is shown.
            backLayout.setVisibility(ui.isNeedLoginBackIcon() ? View.VISIBLE : View.INVISIBLE);
            // The back icon goes through onCloseClick, which closes the screen and logs a close
            // event.
            backLayout.setOnClickListener(v -> onCloseClick(v));
        }
        logoView = findViewById(R.id.ivLogo);

        if (!setUpBottom) {
            protocolText = findViewById(R.id.tvProtocol);
            checkBox = findViewById(R.id.checkBox);
            checkBoxLayout = findViewById(R.id.checkBoxLayout);
            protocolLayout = findViewById(R.id.protocolLayout);
        } else {
            protocolText = findViewById(R.id.bottom_tvProtocol);
            checkBox = findViewById(R.id.bottom_checkBox);
            checkBoxLayout = findViewById(R.id.bottom_checkBoxLayout);
            protocolLayout = findViewById(R.id.bottom_protocolLayout);
        }

        normalLoginDividerView = findViewById(R.id.normal_login_divider);
        loginPageDividerView = findViewById(R.id.third_login_divider);
        logoView.setImageResource(ui.getIconResId());
        protocolLayout.setVisibility(View.VISIBLE);
        initProtocol();
    }

    /**
     * Takes the first configured type as the starting panel. Every panel view is bound before
     * initAccountPasswordViews, initPhoneView and updateLoginTypeView run, since they use
     * forgetPasswordText and the panel layouts.
     */
    private void initLoginTypes() {

        List<String> list = applyDarkGuide();
        UcLog.i("LoginActivity loginType list : " + JsonUtils.toJson(list));
        currentLoginType = list.get(0);

        otherLoginWayLayout = findViewById(R.id.otherLoginWayLayout);
        otherLoginIconLayout = findViewById(R.id.otherLoginIconLayout);
        accountLoginLayout = findViewById(R.id.accountLoginLayout);
        weChatLoginLayout = findViewById(R.id.weChatLoginLayout);
        qqLoginLayout = findViewById(R.id.qqLoginLayout);
        phoneLoginLayout = findViewById(R.id.phoneLoginLayout);
        weChatLoginText = findViewById(R.id.weChatLoginText);
        qqLoginText = findViewById(R.id.qqLoginText);
        forgetPasswordText = findViewById(R.id.forgetPwdBtn);
        initAccountPasswordViews();
        initPhoneView();
        updateLoginTypeView();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Always reports to the presenter that no login is in progress.
     */
    @Override
    public boolean isProcessing() {
        return false;
    }

    @Override
    protected void bindEvent() {

    }


    /**
     * Empties all three inputs. Their watchers then disable the login and send-code buttons and
     * hide the clear icons.
     */
    @Override
    public void clearEditText() {
        if (phoneInput != null) {
            phoneInput.setText("");
        }
        if (accountInput != null) {
            accountInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    @Override
    public void dismissLoading() {
        ToastUtils2.dismissDialog(loadingDialog);
    }

    /**
     * Goes through hideLoadingDlg, which dismisses the loading dialog only while the context check
     * passes.
     */
    @Override
    public void enterNextPage() {
        hideLoadingDlg();
    }

    @Override
    public void hideLoadingDlg() {
        if (ContextUtils.checkContext(this)) {
            onBack();
        }
    }


    /**
     * The presenter sees every result first. For request codes 105 and 100 with data, the returned
     * LoginModelV4 is passed to handleLoginResult with processData cleared, but only when the
     * canSkip extra is true. The loginType extra defaults to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginPresenter != null) {
            loginPresenter.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 105 || requestCode == 100) {
            if (data != null) {
                LoginModelV4 model = (LoginModelV4) data.getSerializableExtra("loginmodelv4");
                if (data.getBooleanExtra("canSkip", false)) {
                    model.processData = null;
                    loginPresenter.handleLoginResult(model, data.getIntExtra("loginType", 0));
                }
            }
        }

    }

    /***
     * 按返回键处理
     */
    @Override
    public void onBackPressed() {
        // With a press-back-twice callback registered, a press only shows a toast and records its
        // time unless it comes under 3000 ms after the last recorded one. Example: presses at
        // 10000 and 12500 ms fire the callback and close. Presses at 10000 and 13000 ms show the
        // toast again, because the 3000 ms gap is not under the limit.
        PressBackTwiceCallback callBack = UserCenterSDK.getInstance().getPressBackTwiceCallback();
        if (callBack != null) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastBackPressTime >= 3000) {
                com.zendevan.view.ToastUtils2.makeToast(this, getString(R.string.login_back_press_twice), Toast.LENGTH_SHORT).show();
                lastBackPressTime = curTime;
            } else {
                callBack.onPressBackTwice();
                // Only a confirmed second press reaches the default back handling. Without a
                // callback, one press is enough.
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }
    /**
     * Starting at zero makes the first press always count as the first of two.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so the value is in place for anything the base class runs
        // during creation, including the view binding in initViews.
        setUpBottom = UserCenterSDK.getInstance().getUiOption().getSetUpBottom();
        super.onCreate(savedInstanceState);
        // firstPhone is compared with the phone type name. A match triggers the SMS permission
        // check once at start.
        if (UcLoginType.PHONE.getTypeName().equals(firstPhone)) {
            smsPresenter.checkSmsPermissionOnly();
        }
        // Two page-show events are sent on every creation.
        UcLoginStatisticsUtils.sendLoginPageEvent("dlbg", "all", "show");
        UcLoginStatisticsUtils.sendLoginPageEvent("dlbg", "ym", "show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hide loading dialog.
        ToastUtils2.dismissDialog(loadingDialog);
        // remove view callback of ui option.
        UiOptionManager.getInstance().removeCallback(this);
        // remove listeners.
        if (loginPresenter != null) {
            loginPresenter.removeCallBack();
        }
        handler.removeCallbacks(resetCodeRunnable);
        // removeCallbacksAndMessages(null) also drops anything else posted to the handler, so no
        // delayed reset runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
        // A missing extra leaves firstPhone null. onCreate and onViewInitialized both handle that
        // case.
        firstPhone = arguments.getString("PHONE_FIRST");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter reruns its loading check each time the screen returns to the foreground.
        if (loginPresenter != null) {
            loginPresenter.startLoadingCheck();
        }
    }

    /**
     * The presenter and type list are built only once, so a repeated call rebinds views but keeps
     * the existing list. A non-empty PHONE_FIRST value is moved to the head of the list before any
     * view reads it.
     */
    @Override
    protected void onViewInitialized() {
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter(this);
            loginTypes = loginPresenter.getLoginTypes();
            if (!TextUtils.isEmpty(firstPhone)) {
                setLoginTypes(loginTypes, firstPhone);
            }
        }
        initViews();
        initLoginTypes();
        // bindPhoneListeners needs phoneInput, clearPhoneView and phoneLoginButton, which
        // initLoginTypes binds through initPhoneView.
        bindPhoneListeners();
        // Registered last, so UiOptionManager notifications arrive only after every view is bound.
        UiOptionManager.getInstance().addCallback(this);

    }

    @Override
    protected void performDataRequest() {
    }

    @Override
    protected int provideContentView() {
        return R.layout.uc_activity_layout_login;
    }

    /**
     * Inflates one icon item tagged with its type and adds it to the row. An item whose type
     * matches none of the four known names is inflated but never added.
     */
    private void addLoginTypeIcon(String type) {
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        // The row may not exist when this runs before initLoginTypes binds it.
        if (otherLoginIconLayout == null) return;

        View itemView = View.inflate(this, R.layout.uc_login_item_icon, null);
        // Both the inner icon layout and the root carry the listener; only the inner view id is
        // matched in onLimitClickListener and it passes its own tag, which is set below to the
        // login type.
        itemView.findViewById(R.id.itemIconLayout).setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        ImageView itemIcon = itemView.findViewById(R.id.itemIconView);
        TextView itemIconText = itemView.findViewById(R.id.itemIconText);

        itemView.setTag(type);
        itemView.findViewById(R.id.itemIconLayout).setTag(type);
        itemView.setOnClickListener(new UcOnLimitClickHelper(onLimitClickListener));
        if (TextUtils.equals(type, UcLoginType.PASSWORD.getTypeName())) {
            itemIcon.setImageResource(R.drawable.uc_login_ic_password);
            itemIconText.setText(R.string.login_icon_account);
            otherLoginIconLayout.addView(itemView);

        } else if (TextUtils.equals(type, UcLoginType.QQ.getTypeName())) {
            itemIcon.setImageResource(R.drawable.uc_login_ic_qq);
            itemIconText.setText(R.string.login_icon_qq);
            otherLoginIconLayout.addView(itemView);

        } else if (TextUtils.equals(type, UcLoginType.WX.getTypeName())) {
            itemIcon.setImageResource(R.drawable.uc_login_ic_weixin);
            itemIconText.setText(R.string.login_icon_wechat);
            otherLoginIconLayout.addView(itemView);

        } else if (TextUtils.equals(type, UcLoginType.PHONE.getTypeName())) {
            itemIcon.setImageResource(R.drawable.uc_login_ic_code);
            itemIconText.setText(R.string.login_icon_phone);
            otherLoginIconLayout.addView(itemView);
        }
    }

    /**
     * The error code is ignored, and only the message reaches the dialog.
     */
    @Override
    public void showError(int errorCode, String errorMessage) {
        showErrorTip(errorMessage);
    }

    /**
     * Skipped when the context check fails. An empty message falls back to the generic login
     * failed text.
     */
    private void showErrorTip(String errorMessage) {
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        OneButtonDialog2 dialog = OneButtonDialog2.create(this);
        if (TextUtils.isEmpty(errorMessage)) {
            dialog.setContentResId(R.string.uc_login_failed);
        } else {
            dialog.setContentText(errorMessage);
        }
        dialog.show();
    }

    /**
     * Both third-party panels show the same getLoginSpanStr text. An empty value hides the label
     * with INVISIBLE so the layout does not shift. Other type names change nothing, and a null UI
     * option hides both labels.
     */
    private void updateLoginSpanText(String type) {
        UcDefaultConfig.UiOption option = UserCenterSDK.getInstance().getUiOption();
        if (option != null) {
            if (TextUtils.equals(type, UcLoginType.WX.getTypeName())) {
                CharSequence loginSpanStr = option.getLoginSpanStr();
                if (TextUtils.isEmpty(loginSpanStr)) {
                    weChatLoginText.setVisibility(View.INVISIBLE);
                } else {
                    weChatLoginText.setText(option.getLoginSpanStr());
                    weChatLoginText.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(type, UcLoginType.QQ.getTypeName())) {
                CharSequence loginSpanStr = option.getLoginSpanStr();
                if (TextUtils.isEmpty(loginSpanStr)) {
                    qqLoginText.setVisibility(View.INVISIBLE);
                } else {
                    qqLoginText.setText(option.getLoginSpanStr());
                    qqLoginText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            qqLoginText.setVisibility(View.INVISIBLE);
            weChatLoginText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Removes all existing icons before adding, so redrawing after a type switch does not
     * duplicate them. Example: with types [phone, password, wx] and password current, phone and
     * WeChat icons are added in that order.
     */
    private void refreshOtherLoginIcons() {
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        if (otherLoginIconLayout == null) {
            return;
        }
        // Clearing must happen before the loop, because addLoginTypeIcon only appends.
        otherLoginIconLayout.removeAllViews();
        List<String> list = applyDarkGuide();
        for (String type : list) {
            if (!TextUtils.equals(type, currentLoginType)) {
                addLoginTypeIcon(type);
            }
        }
    }

    /**
     * 选中或取消用户协议
     */
    private void toggleProtocolCheck() {
        if (checkBox == null) {
            return;
        }

        boolean newCheckedState = !checkBox.isChecked();
        checkBox.setChecked(newCheckedState);
        LoginStateHolder.setProtocolChecked(newCheckedState);
    }

    // -------------  sms -----------------

    //手机号是否不正确
    private boolean phoneInvalid = true;


    /**
     * Watches the phone field to update phoneInvalid, the clear icon and the send-code button, and
     * wires the clear and send-code clicks.
     */
    private void bindPhoneListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Spaces are stripped before validation. For example, an input of '1 2 3' is
                    // checked as '123', and input made only of spaces counts as empty.
                    String phone = s.toString().replaceAll(" ", "");
                    if (!TextUtils.isEmpty(phone)) {
                        phoneInvalid = !PhoneUtils.isPhoneNumber(phone.toString());
                        clearPhoneView.setVisibility(View.VISIBLE);
                    } else {
                        phoneInvalid = true;
                        clearPhoneView.setVisibility(View.GONE);
                    }
                } else {
                    phoneInvalid = true;
                    clearPhoneView.setVisibility(View.GONE);
                }
                // The button state is refreshed on every edit, including when the field is
                // cleared.
                updateSendCodeButton();
            }
        });
        clearPhoneView.setOnClickListener(new UcClickFastListener() {
            @Override
            public void onFastClick(View v) {
                phoneInput.setText("");
            }
        });
        phoneLoginButton.setOnClickListener(new UcClickFastListener() {
            @Override
            public void onFastClick(View v) {
                // reset sets codeSending after opening the code screen. Until it is cleared five
                // seconds later, taps only show the frequency toast.
                if (codeSending) {
                    ToastUtils2.showToastRes(UCLoginActivity.this, R.string.uc_verityCode_frequency);
                    return;
                }
                if (loginPresenter != null && phoneInput != null) {
                    CharSequence phone = phoneInput.getPhoneText();
                    // A null or empty phone text is sent as an empty string, with empty strings
                    // for the other three arguments.
                    String phoneNumber = TextUtils.isEmpty(phone) ? "" : phone.toString();
                    loginPresenter.sendVerifyCode(UCLoginActivity.this, phoneNumber, "", "", "");
                }
            }
        });
        phoneInput.setOnFocusChangeListener((v, hasFocus) -> onPhoneFocusChange(v, hasFocus));
    }

    /**
     * An empty phone shows a toast, and a number PhoneUtils rejects shows the error dialog. Both
     * return false. Otherwise the same PhoneUtils check runs again on the same text and returns
     * its result.
     */
    @Override
    public boolean isValid() {
        if (!ContextUtils.checkContext(this)) {
            return false;
        }
        if (phoneInput == null) {
            return false;
        }
        if (TextUtils.isEmpty(phoneInput.getPhoneText())) {
            com.zendevan.view.ToastUtils2.makeToast(UserCenterSDK.getInstance().getContext(), R.string.uc_login_phone_fail).show();
            return false;
        }
        if (phoneInput.getPhoneText() != null && !PhoneUtils.isPhoneNumber(phoneInput.getPhoneText().toString())) {
            showErrorTip("手机号错误，请重新输入");
            return false;
        }
        return PhoneUtils.isPhoneNumber(phoneInput.getPhoneText().toString());
    }

    /**
     * Returns getPhoneText as a string, or an empty string when the field is unbound or empty.
     */
    @Override
    public String getPhoneNumber() {
        if (phoneInput != null) {
            CharSequence phone = phoneInput.getPhoneText();
            if (!TextUtils.isEmpty(phone)) {
                return phone.toString();
            }
        }
        return "";
    }

    /**
     * Returns the text of the account field, or an empty string when it is unbound or empty.
     */
    @Override
    public String getToken() {
        if (accountInput != null) {
            CharSequence token = accountInput.getText();
            if (!TextUtils.isEmpty(token)) {
                return token.toString();
            }
        }
        return "";
    }

    /**
     * Returns the text of the password field, or an empty string when it is unbound or empty.
     */
    @Override
    public String getAccountName() {
        if (passwordInput != null) {
            CharSequence token = passwordInput.getText();
            if (!TextUtils.isEmpty(token)) {
                return token.toString();
            }
        }
        return "";
    }

    private void updateSendCodeButton() {
        phoneLoginButton.setEnabled(!phoneInvalid);
    }

    /**
     * Opens LoginVerifyCodeActivity with the current phone text and blocks further sends for five
     * seconds. The pending reset is removed first so the window restarts from the latest call. For
     * example, calls at 0 s and 3 s keep codeSending true until 8 s.
     */
    @Override
    public void reset() {
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        if (phoneInput == null || loginPresenter == null) {
            return;
        }
        CharSequence phone = phoneInput.getPhoneText();
        LoginVerifyCodeActivity.launch(this, TextUtils.isEmpty(phone) ? "" : phone.toString());
        codeSending = true;
        handler.removeCallbacks(resetCodeRunnable);
        handler.postDelayed(resetCodeRunnable, 5 * 1000);
    }

//-------------------------  登录 --------------------------

    @Override
    public boolean isAgreementChecked() {
        if (accountInput == null || passwordInput == null) {
            return false;
        }
        Editable account = accountInput.getText();
        Editable password = passwordInput.getText();
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }

    /**
     * Turns a null list into a phone-only list, so callers get a non-null list. It returns the
     * field itself, so later changes to it are seen by every caller.
     */
    public List<String> applyDarkGuide() {
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
            loginTypes.add(UcLoginType.PHONE.getTypeName());
        }
        return loginTypes;
    }


    /**
     * showLoading finishes the activity. The close event is still logged, because finish does not
     * end the current method.
     */
    private void onCloseClick(View v) {
        showLoading();
        showDialog("close", "click");
    }

    /**
     * Dismisses the loading dialog; the activity stays open.
     */
    @Override
    public void onBack() {
        // dismiss loading dialog.
        ToastUtils2.dismissDialog(loadingDialog);
    }


    /**
     * Puts phone at the front and drops any other equal entry. For example, [password, phone, wx]
     * with 'wx' becomes [wx, password, phone]. A value not in the list is still added first. A
     * null or empty input list becomes phone-only and ignores the value.
     */
    private void setLoginTypes(List<String> typeList, String phone) {
        List<String> list = new ArrayList<>();
        if (typeList == null || typeList.size() == 0) {
            list = new ArrayList<>();
            list.add(UcLoginType.PHONE.getTypeName());
        } else {
            for (String type : typeList) {
                if (!TextUtils.equals(type, phone)) {
                    list.add(type);
                }
            }
            list.add(0, phone);
        }
        loginTypes = list;
    }


    /**
     * In top mode it applies topMargin to protocolLayout. In bottom mode it ignores topMargin and
     * shows the third-party divider when isThird, otherwise the normal one.
     */
    private void setProtocolTopMargin(int topMargin, boolean isThird) {
        if (!setUpBottom) {
            if (protocolLayout == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = protocolLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = topMargin;
                // Setting the params back is what makes the changed margin take effect in a new
                // layout pass.
                protocolLayout.setLayoutParams(marginLayoutParams);
            } else {
                // 处理 protocolLayout 的 layoutParams 不是 MarginLayoutParams 的情况
                UcLog.i("protocol layout params is null or cannot cast to MarginLayoutParams");
            }
        } else {
            if (loginPageDividerView != null) {
                loginPageDividerView.setVisibility(isThird ? View.VISIBLE : View.GONE);
            }
            if (normalLoginDividerView != null) {
                normalLoginDividerView.setVisibility(isThird ? View.GONE : View.VISIBLE);
            }
        }

    }


    /**
     * Closes the activity instead of showing a progress view.
     */
    @Override
    public void showLoading() {
        finish();
    }

    /**
     * QQ and WeChat icons start that login directly without switching panels. Phone and password
     * icons make their type current and redraw the panel. Non-string tags and unknown type names
     * are ignored.
     */
    private void onLoginTypeClick(Object tag) {
        if (!(tag instanceof String)) {
            return;
        }

        String loginType = (String) tag;

        if (TextUtils.equals(loginType, UcLoginType.QQ.getTypeName())) {
            if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
                ToastUtils2.showNetworkError(this);
                return;
            }
            if (loginPresenter != null) {
                loginPresenter.loginByQQ(this);
                // Unlike the button path, no transfer event is sent. The QQ click event is logged
                // only when the agreement box is ticked.
                if (handleResult(false, null)) {
                    showDialog("qq", "click");
                }

            }
        } else if (TextUtils.equals(loginType, UcLoginType.WX.getTypeName())) {
            if (!NetworkUtils.isNetworkConnected(UserCenterSDK.getInstance().getContext())) {
                ToastUtils2.showNetworkError(this);
                return;
            }
            if (loginPresenter != null) {
                loginPresenter.loginByWeChat(this);
                if (handleResult(false, null)) {
                    showDialog("wx", "click");
                }
            }
        } else if (TextUtils.equals(loginType, UcLoginType.PHONE.getTypeName())) {
            // The checkbox is re-synced from the shared flag before the panel is redrawn.
            checkBox.setChecked(LoginStateHolder.isProtocolChecked());
            currentLoginType = loginType;
            updateLoginTypeView();
            showDialog("sjh", "click");
            if (smsPresenter != null) {
                // Switching to the phone panel checks SMS permission each time it is selected.
                smsPresenter.checkSmsPermissionOnly();
            }
        } else if (TextUtils.equals(loginType, UcLoginType.PASSWORD.getTypeName())) {
            checkBox.setChecked(LoginStateHolder.isProtocolChecked());
            showDialog("mm", "click");
            currentLoginType = loginType;
            updateLoginTypeView();
        }
    }

    /**
     * Opened by handleResult when it is called with isExecute true and the box unticked. The span
     * ranges are fixed character offsets into the chosen content string, so they must follow that
     * string's text. The third range is added only with the promotion letter content.
     */
    private void showPrivacyDialog(final LoginInterceptor interceptor) {
        if (!ContextUtils.checkContext(this)) {
            return;
        }
        String content = getString(R.string.protocol_content);
        if (UserCenterConfig.supportPromotionCommitmentLetter) {
            content = getString(R.string.protocol_content_2);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ssb.setSpan(new UcClickFastSpan() {
            @Override
            public void onFastClick(@NonNull View view) {
                // Each link hands its title string to the interceptor's loginWithAccount with an
                // empty second argument.
                if (interceptor != null) {
                    interceptor.loginWithAccount(getString(R.string.login_user_protocol_title), "");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UcClickFastSpan() {
            @Override
            public void onFastClick(@NonNull View view) {
                if (interceptor != null) {
                    interceptor.loginWithAccount(getString(R.string.login_private_protocol_title), "");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }
        }, 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (UserCenterConfig.supportPromotionCommitmentLetter) {
            ssb.setSpan(new UcClickFastSpan() {
                @Override
                public void onFastClick(@NonNull View view) {
                    if (interceptor != null) {
                        interceptor.loginWithAccount(getString(R.string.uc_login_page_protocol_5), "");
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
                }
            }, 30, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ProtocolDialog dialog = ProtocolDialog.create(this);
        // Back and outside taps cannot close the dialog, so the user has to choose one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.protocol_title))
                .setConfirmColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setContent(ssb)
                .setGravity(Gravity.CENTER_VERTICAL)
                .setHintColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setCancelText(getString(R.string.protocol_cancel))
                .setTitleColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setConfirmText(getString(R.string.protocol_agree))
                .setContentColor(getResources().getColor(R.color.login_private_protocol_title_color))
                .setListener(new ProtocolDialog.ActionListener() {

                    @Override
                    public void onConfirm(ProtocolDialog dialog) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("yyxy", "cancel", "click", "", "");
                        if (interceptor != null) {
                            interceptor.startLogin();
                        }
                    }

                    @Override
                    public void onCancel(ProtocolDialog dialog) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("yyxy", "confirm", "click", "", "");
                        if (interceptor != null) {
                            toggleProtocolCheck();
                            interceptor.execute();
                        }
                    }
                })
                .show();
        // The show event is sent after the dialog is displayed.
        UcLoginStatisticsUtils.sendLoginPageEvent("yyxy", "", "show", "", "");
    }

    /**
     * A dialog that is already showing is kept with its old message. Only when none is showing is
     * a new dialog built from msg and shown.
     */
    @Override
    public void showMessage(String msg) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ToastUtils2.createDialog(UCLoginActivity.this, msg);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Returns the checkbox state, or false when the checkbox is unbound. Only when isExecute is
     * true and the box is unticked does it also open the privacy dialog with the interceptor.
     */
    @Override
    public boolean handleResult(boolean isExecute, final LoginInterceptor interceptor) {
        if (!needProtocolCheck) return true;
        if (checkBox == null) {
            return false;
        }
        boolean isCheck = checkBox.isChecked();
        if (!isCheck && isExecute) {
            showPrivacyDialog(interceptor);
        }
        return isCheck;
    }

    /**
     * Sends a login page statistics event with the current type's page name, the button name and
     * the action, and shows nothing.
     */
    @Override
    public void showDialog(String btname, String str) {
        UcLoginStatisticsUtils.sendLoginPageEvent(
                UcLoginStatisticsUtils.getLoginPageName(currentLoginType),
                btname,
                str,
                "", "");
    }

    /**
     * Sends the same event as showDialog, with the from value added.
     */
    @Override
    public void showConfirmDialog(String btname, String str, String from) {
        UcLoginStatisticsUtils.sendLoginPageEvent(
                UcLoginStatisticsUtils.getLoginPageName(currentLoginType),
                btname,
                str,
                from,
                "");
    }

    /**
     * Skipped when the context check fails. Shows a two-button dialog with msg, or the generic
     * failure text when msg is empty. The confirm button opens PwdGetByLocalActivity and the
     * cancel button only dismisses.
     */
    @Override
    public void onAccountChanged(final String msg) {
        if (!ContextUtils.checkContext(this)) {
            return;
        }

        TwoButtonDialog2 dialog = TwoButtonDialog2.create(this);
        if (TextUtils.isEmpty(msg)) {
            dialog.setContentResId(R.string.uc_login_failed);
        } else {
            dialog.setContentText(msg);
        }
        dialog.setCancelRes(R.string.uc_dialog_ensure);
        dialog.setConfirmRes(R.string.uc_dialog_findPassword);
        dialog.setButtonListener(new TwoButtonDialog2.OnTwoButtonListener() {
            @Override
            public void onConfirm(TwoButtonDialog2 dialog) {
                dialog.dismiss();
                PwdGetByLocalActivity.start(UCLoginActivity.this);
            }

            @Override
            public void onCancel(TwoButtonDialog2 dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void onCheckBoxClick(View v) {
        toggleProtocolCheck();
    }

    /**
     * Acts only when the phone field has text. An empty field keeps the clear icon as the watcher
     * left it, which is GONE.
     */
    private void onPhoneFocusChange(View v, boolean hasFocus) {
        if (!TextUtils.isEmpty(phoneInput.getPhoneText()) && clearPhoneView !=null) {
            clearPhoneView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }
}
