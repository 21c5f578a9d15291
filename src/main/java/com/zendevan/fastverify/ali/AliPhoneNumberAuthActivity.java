/*
 * Shows the one-tap login page for a masked phone number fetched by AliFastVerifyProvider. start()
 * passes the number, operator protocol name and URL as extras, and onCreate builds the UI from
 * them. Login goes ahead only once the protocol box is checked, either directly or through the
 * agreement dialog. It then asks the FallbackListener held by LoginFallbackManager for a login
 * token, with this activity as the context. Agreement state is read from and written to
 * LoginStateHolder, and the open instance is kept in a static weak reference so other code can
 * find or finish it.
 */
package com.zendevan.fastverify.ali;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.dalrevex.account.UserCenterHttpHelper;
import com.zendevan.R;
import com.zendevan.UcUiUtils;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.callback.UiOptionActionCallBack;
import com.zendevan.common.LoginStateHolder;
import com.zendevan.common.ResourceUtils;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.LoginModelV4;
import com.zendevan.library1.statistics.UcLoginStatisticsUtils;
import com.zendevan.library1.util.ContextUtils;
import com.zendevan.library1.util.UcLog;
import com.zendevan.listener.UcClickFastSpan;
import com.zendevan.listener.UcOnLimitClickHelper;
import com.zendevan.login.FallbackListener;
import com.zendevan.login.LoginFallbackManager;
import com.zendevan.manager.UiOptionManager;
import com.zendevan.theme.ThemeManager;
import com.zendevan.ui.base.BaseActivity;
import com.zendevan.view.ProtocolDialog;

import java.lang.ref.WeakReference;

public class AliPhoneNumberAuthActivity extends BaseActivity implements UiOptionActionCallBack {

    /**
     * Set in onCreate and cleared in onDestroy. It is weak so the static field does not hold a
     * finished activity in memory; getCurrentActivity and finishActivity read it.
     */
    private static WeakReference<Activity> activityRef;

    private ImageView closeImage;
    private ImageView logoImage;
    private TextView phoneText;
    private CheckBox protocolCheckBox;
    private TextView protocolText;
    private Button loginButton;
    private TextView otherLoginText;

    private View protocolLayout;
    private View protocolDivider;
    /**
     * Read from the UI option in onCreate; when true, the bottom_ protocol views are used and the
     * divider is shown.
     */
    private boolean bottomLayout = false;

    /**
     * Does nothing when the context or info is null. Android requires FLAG_ACTIVITY_NEW_TASK when
     * an activity is started from a context that is not an Activity, hence the check before
     * startActivity.
     */
    public static void start(Context context, LoginPhoneInfo info) {
        if (context == null) {
            return;
        }
        if (info == null) {
            return;
        }
        Intent intent = new Intent(context, AliPhoneNumberAuthActivity.class);
        // onCreate reads these three keys back, and an empty value for any of them makes the page
        // finish at once.
        intent.putExtra("KEY_PHONE_NUMBER", info.getPhoneNumber());
        intent.putExtra("KEY_PROTOCOL_NAME", info.getProtocolName());
        intent.putExtra("KEY_PROTOCOL_URL", info.getProtocolUrl());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 获取当前打开的本页面实例，未打开时返回 null
     *
     * @return activity
     */
    public static Activity getCurrentActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_ali_phone_num_auth_layout;
    }

    /**
     * All setup happens in onCreate, so the BaseActivity hooks below are left empty.
     */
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
     * Finishes whichever instance the weak reference still holds; it is a no-op when no page is
     * open or the instance has been collected.
     */
    public static void finishActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the intent checks, so the early finish() paths still pair with
        // removeCallback in onDestroy.
        UiOptionManager.getInstance().addCallback(this);
        activityRef = new WeakReference<>(this);
        bottomLayout = UserCenterSDK.getInstance().getUiOption().getSetUpBottom();
        Intent intent = getIntent();
        if (intent == null) {
            UcLog.e("AliPhoneNumberAuthActivity", "AliPhoneNumberAuthActivity receive intent is NULL");
            finish();
            return;
        }

        String phoneNum = intent.getStringExtra("KEY_PHONE_NUMBER");
        String protocolName = intent.getStringExtra("KEY_PROTOCOL_NAME");
        String protocolUrl = intent.getStringExtra("KEY_PROTOCOL_URL");

        // All three values are required: the phone number is displayed, and the protocol name and
        // URL drive both the inline text and the agreement dialog.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(protocolName) || TextUtils.isEmpty(protocolUrl)) {
            UcLog.e("AliPhoneNumberAuthActivity", "AliPhoneNumberAuthActivity receive data is NULL");
            finish();
            return;
        }
        UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "", "show", "", "");

        UcUiUtils.setLoginBackground(findViewById(R.id.login_root_view),
                UserCenterSDK.getInstance().getUiOption().getBackgroundConfig().getAliBgRes());

        closeImage = findViewById(R.id.iv_close);
        logoImage = findViewById(R.id.ivLogo);
        phoneText = findViewById(R.id.tvPhone);
        // Two sets of protocol views exist in the layout; only the set chosen here is assigned and
        // made visible below.
        if (!bottomLayout){
            protocolLayout = findViewById(R.id.protocol_layout);
            protocolCheckBox = findViewById(R.id.cbProtocol);
            protocolText = findViewById(R.id.tvProtocol);
        } else {
            protocolLayout = findViewById(R.id.bottom_protocol_layout);
            protocolCheckBox = findViewById(R.id.bottom_cbProtocol);
            protocolText = findViewById(R.id.bottom_tvProtocol);
        }
        protocolLayout.setVisibility(View.VISIBLE);
        loginButton = findViewById(R.id.loginBtn);
        otherLoginText = findViewById(R.id.other_login_tv);
        protocolDivider = findViewById(R.id.protocol_divider);

        // The divider is shown only in bottom mode, matching the bottom protocol layout.
        protocolDivider.setVisibility(bottomLayout ? View.VISIBLE : View.GONE);
        UcDefaultConfig.UiOption uiOption = UserCenterSDK.getInstance().getUiOption();
        logoImage.setImageResource(uiOption.getIconResId());
        phoneText.setText(phoneNum);
        UcUiUtils.applyButtonStyle(this, loginButton);

        setProtocolText(protocolName, protocolUrl);
        closeImage.setOnClickListener(this::onCloseClick);
        // The lambda captures the protocol values, so the login click and the dialog use the same
        // name and URL as the inline text.
        loginButton.setOnClickListener(new UcOnLimitClickHelper(view -> onLoginClick(protocolName, protocolUrl, view)));
        otherLoginText.setOnClickListener(new UcOnLimitClickHelper(this::onOtherLoginClick));

        UcLoginStatisticsUtils.sendLoginPageEvent("dlbg", "all", "show");
        UcLoginStatisticsUtils.sendLoginPageEvent("dlbg", "ym", "show");
    }

    /**
     * Opens the alternative login page through the SDK, then closes this page.
     */
    private void onOtherLoginClick(View view) {
        UserCenterSDK.getInstance().enterOtherLoginPage(AliPhoneNumberAuthActivity.this);
        finish();
        UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "others", "click", "", "");
    }

    private void onCloseClick(View view) {
        finish();
        UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "close", "click", "", "");
    }

    /**
     * An unchecked box shows the agreement dialog instead of logging in; the click event is sent
     * in both cases.
     */
    private void onLoginClick(String protocolName, String protocolUrl, View view) {
        if (protocolCheckBox.isChecked()) {
            applyDarkGuide();
        } else {
            showProtocolDialog(protocolName, protocolUrl);
        }
        UcLoginStatisticsUtils.sendLoginPageEvent("alilogin", "login", "click", "", "");
    }

    /**
     * The listener is looked up from LoginFallbackManager on each click, not stored in a field;
     * when it is null, nothing is requested.
     */
    private void applyDarkGuide() {
        FallbackListener listener = LoginFallbackManager.getInstance().getAuthHelper();
        if (listener != null) {
            listener.requestLoginToken(this);
        }
    }

    /**
     * Spans are placed at fixed character offsets in the formatted resource string, so the offsets
     * must stay in step with that string's text. In the base text, 0–7 and 20–22 use the default
     * colour and 7–20 uses the operator colour. Links cover 7–13 and 14–20, leaving offset 13 as
     * plain text.
     */
    private void setProtocolText(String protocolName, String protocolUrl) {
        if (TextUtils.isEmpty(protocolName) || TextUtils.isEmpty(protocolUrl)) {
            return;
        }
        UcClickFastSpan protocolPrivateLinkTag = new UcClickFastSpan() {
            @Override
            public void onFastClick(View v) {
                openUserProtocol();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);      //设置不带下划线
                }
            }
        };
        UcClickFastSpan privacyPolicyLinkTag = new UcClickFastSpan() {
            @Override
            public void onFastClick(View v) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);      //设置不带下划线
                }
            }
        };
        UcClickFastSpan operatorPrivacyLinkTag = new UcClickFastSpan() {
            @Override
            public void onFastClick(View v) {
                openOperatorProtocol(protocolName, protocolUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {
                    ds.setUnderlineText(false);      //设置不带下划线
                }
            }
        };

        // The theme manager picks the light or dark colour resource, and ResourceUtils turns it
        // into a colour int.
        @ColorInt int defaultColor = ResourceUtils.getColor(ThemeManager.getInstance().getColor(R.color.L_C021, R.color.D_C021));
        @ColorInt int operatorColor = Color.parseColor("#3097FD");
        ForegroundColorSpan colorPrivateSpan = new ForegroundColorSpan(defaultColor);
        ForegroundColorSpan colorPrivateSpan1 = new ForegroundColorSpan(defaultColor);
        ForegroundColorSpan operatorColorSpan = new ForegroundColorSpan(operatorColor);
        ForegroundColorSpan operatorColorSpan1 = new ForegroundColorSpan(operatorColor);

        final String protocolStr = getString(R.string.protocol_content_sy, protocolName);
        // The _2 resource is used when the promotion letter is enabled, and the span layout below
        // changes to match it.
        final String promotionCommitmentLetterStr = UserCenterConfig.supportPromotionCommitmentLetter
                ? getString(R.string.protocol_content_sy_2, protocolName) : protocolStr;
        SpannableString spannableString = new SpannableString(promotionCommitmentLetterStr);

        spannableString.setSpan(colorPrivateSpan, 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(operatorColorSpan, 7, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorPrivateSpan1, 20, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(protocolPrivateLinkTag, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicyLinkTag, 14, 20, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // With the letter enabled, 22–29 is the letter link and 30 to the end is the operator
        // link. Otherwise the operator link runs from 22 to the end. In both cases the end comes
        // from the full string length, which depends on protocolName.
        if (UserCenterConfig.supportPromotionCommitmentLetter) {
            spannableString.setSpan(operatorColorSpan1, 22, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            UcClickFastSpan promotionCommitmentLetterTag = new UcClickFastSpan() {
                @Override
                public void onFastClick(View v) {
                    openPromotionLetter();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    if (ds != null) {
                        ds.setUnderlineText(false);      //设置不带下划线
                    }
                }
            };
            spannableString.setSpan(promotionCommitmentLetterTag, 22, 29, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorPrivateSpan2 = new ForegroundColorSpan(operatorColor);
            spannableString.setSpan(colorPrivateSpan2, 30, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(operatorPrivacyLinkTag, 30, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(operatorColorSpan1, 22, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(operatorPrivacyLinkTag, 22, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is needed for the click spans to receive taps; the transparent
        // highlight hides the press background.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        protocolText.setText(spannableString);
        // The saved state is restored before the listener is attached, so restoring it does not
        // write the value back.
        protocolCheckBox.setChecked(LoginStateHolder.isProtocolAgreed());
        protocolCheckBox.setOnCheckedChangeListener(AliPhoneNumberAuthActivity::onProtocolCheckedChanged);
    }

    /**
     * Static, so it holds no reference to the activity; every change the user makes is stored in
     * LoginStateHolder.
     */
    private static void onProtocolCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LoginStateHolder.setProtocolAgreed(isChecked);
    }

    /**
     * Each open* method only forwards to the host's ILoginCallBack and does nothing when none is
     * set.
     */
    private void openPrivacyPolicy() {
        ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (loginCallBack != null) {
            loginCallBack.onPrivacyClick(getString(R.string.uc_login_privacy_str));
        }
    }

    private void openPromotionLetter() {
        ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (loginCallBack != null) {
            loginCallBack.onPromotionCommitmentLetterClick(getString(R.string.uc_login_promotion_commitment_letter_str));
        }
    }

    private void openUserProtocol() {
        ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (loginCallBack != null) {
            loginCallBack.onProtocolClick(getString(R.string.uc_login_protocol_str));
        }
    }

    private void openOperatorProtocol(String protocolName, String protocolUrl) {
        ILoginCallBack loginCallBack = UserCenterSDK.getInstance().getLoginCallBack();
        if (loginCallBack != null) {
            loginCallBack.onOperatorProtocolClick(protocolName, protocolUrl);
        }
    }

    /**
     * Returns without showing a dialog when the activity fails ContextUtils.checkContext or either
     * protocol value is empty.
     */
    private void showProtocolDialog(String protocolName, String protocolUrl) {
        if (!ContextUtils.checkContext(this)
                || TextUtils.isEmpty(protocolName)
                || TextUtils.isEmpty(protocolUrl)) {
            return;
        }
        final String protocolStr = getString(R.string.protocol_content_sy_dialog, protocolName);
        final String promotionCommitmentLetterStr = UserCenterConfig.supportPromotionCommitmentLetter
                ? getString(R.string.protocol_content_sy_dialog_2, protocolName) : protocolStr;
        // The dialog text uses its own offsets, which differ from the inline text: the first two
        // links cover 16–22 and 23–29.
        SpannableStringBuilder builder = new SpannableStringBuilder(promotionCommitmentLetterStr);
        builder.setSpan(new UcClickFastSpan() {
            @Override
            public void onFastClick(@NonNull View widget) {
                openUserProtocol();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }
        }, 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UcClickFastSpan() {
            @Override
            public void onFastClick(@NonNull View widget) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
            }
        }, 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With the letter enabled, the letter link covers 30–37 and the operator link starts at
        // 38; otherwise the operator link starts at 30.
        if (UserCenterConfig.supportPromotionCommitmentLetter) {
            builder.setSpan(new UcClickFastSpan() {
                @Override
                public void onFastClick(@NonNull View widget) {
                    openPromotionLetter();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
                }
            }, 30, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The operator span length follows protocolName; for example, a 10-character name
            // spans 38–48 here, or 30–40 in the branch below.
            builder.setSpan(new UcClickFastSpan() {
                @Override
                public void onFastClick(@NonNull View widget) {
                    openOperatorProtocol(protocolName, protocolUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
                }
            }, 38, 38 + protocolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(new UcClickFastSpan() {
                @Override
                public void onFastClick(@NonNull View widget) {
                    openOperatorProtocol(protocolName, protocolUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.login_private_protocol_title_color));
                }
            }, 30, 30 + protocolName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ProtocolDialog dialog = ProtocolDialog.create(this);
        // The dialog cannot be cancelled by back or by an outside touch, so it closes only through
        // its two actions.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitleText(getString(R.string.protocol_title))
                .setConfirmColor(getResources().getColor(R.color.bt_code_enable_textColor))
                .setContent(builder)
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
                    }

                    // Checking the box here also stores agreement through onProtocolCheckedChanged
                    // when the value changes, and then the token request starts.
                    @Override
                    public void onCancel(ProtocolDialog dialog) {
                        UcLoginStatisticsUtils.sendLoginPageEvent("yyxy", "confirm", "click", "", "");
                        if (protocolCheckBox != null) {
                            protocolCheckBox.setChecked(true);
                        }
                        applyDarkGuide();
                    }
                })
                .show();
        UcLoginStatisticsUtils.sendLoginPageEvent("yyxy",  "", "show", "" ,"");
    }

    /**
     * UiOptionActionCallBack hook: switches to the other login page and finishes this page through
     * the static reference.
     */
    @Override
    public void clearEditText() {
        UserCenterSDK.getInstance().enterOtherLoginPage(AliPhoneNumberAuthActivity.this);
        finishActivity();
    }

    /**
     * Dismisses the loading dialog that the token request showed.
     */
    @Override
    public void hideLoadingDlg() {
        LoginFallbackManager.getInstance().dismissDialog();
    }

    /**
     * Delegates to LoginFallbackManager to show its switch-login dialog.
     */
    @Override
    public void enterNextPage() {
        LoginFallbackManager.getInstance().showSwitchLoginDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 105 and 100 that come with a result Intent are handled. When canSkip
        // is set, processData is cleared before the model goes to dealProcessDataEvent, and
        // loginType defaults to 0.
        if ((requestCode == 105 || requestCode == 100) && data != null) {
            LoginModelV4 loginModel = (LoginModelV4) data.getSerializableExtra("loginmodelv4");
            if (data.getBooleanExtra("canSkip", false)) {
                loginModel.processData = null;
                UserCenterHttpHelper.dealProcessDataEvent(loginModel, data.getIntExtra("loginType", 0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiOptionManager.getInstance().removeCallback(this);
        // Clearing the reference makes getCurrentActivity return null and finishActivity a no-op
        // after destruction.
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }
}
