/*
 * Lets a user recovering a password choose how to get a code, using the phone, email and account
 * name passed through start. onHandleArguments stores those values, and applyDarkGuide, run from
 * onViewInitialized, builds the screen from them. With neither phone nor email, it shows only a
 * tappable customer service number; otherwise it shows both the phone and email choices. The
 * choice buttons open PwdGetByPhone or PwdGetByEmail with matching extras, and clicks are reported
 * through StatisticsBuilder.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UserCenterSDK;
import com.zendevan.UcUiUtils;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.SpanBuilder;
import com.zendevan.common.SpanText;
import com.zendevan.theme.ThemeManager;
import com.zendevan.ui.base.BaseActivity;

public class PwdGetOtherActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView titleBar;
    private String phone;
    private String email;
    private String userName;

    /**
     * Opens the chooser with its three extras. A null context is ignored, and any exception from
     * startActivity is printed and swallowed, so the caller never sees a failure.
     */
    public static void start(Context context, String phone, String email, String userName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PwdGetOtherActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("email", email);
        intent.putExtra("username", userName);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_get_pwd_by_null_belongto_uc2345;
    }

    @Override
    protected void onHandleArguments(@NonNull Bundle data) {
        super.onHandleArguments(data);
        if (data != null) {
            phone = data.getString("phone");
            email = data.getString("email");
            userName = data.getString("username");
        }
    }

    /**
     * The page name is a parameter here: choice clicks use "zhmmfs" and the back button uses
     * "zhmmsr".
     */
    private void sendStatistics(String pageName, String position, String eventId) {
        StatisticsBuilder.create().setPageName(pageName)
                .setPosition(position)
                .setEventId(eventId)
                .send();
    }

    /**
     * Sets up the title bar and picks one of two layouts from phone and email. If either one is
     * present, both choices are shown, each with whatever value it has, even an empty one.
     */
    private void applyDarkGuide() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("找回密码");
        titleBar.setBtnRightVisibility(View.GONE);
        // The back button goes through onClick, where it matches R.id.title_btn_left.
        titleBar.getBtnLeft().setOnClickListener(this);

        LinearLayout llSecondInfo = findViewById(R.id.layout_second);
        LinearLayout llThirdInfo = findViewById(R.id.layout_third);
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
            llThirdInfo.setVisibility(View.VISIBLE);
            llSecondInfo.setVisibility(View.GONE);
            // 既无手机，又无邮箱时，提示找人工客服
            TextView tvFoundNothingTip = findViewById(R.id.tv_found_nothing_tip);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number is read again at tap time and opened in the dialer only when some
                    // app handles ACTION_DIAL.
                    Uri data = Uri.parse("tel:" + UserCenterSDK.getInstance().getUiOption().getServicePhone());
                    intent.setData(data);
                    final PackageManager packageManager = getPackageManager();
                    if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                        startActivity(intent);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.title_color_phone));
                    ds.setUnderlineText(false);
                }
            };
            // The tip is built from two parts. First comes the help text, in a colour ThemeManager
            // picks from the two given ids; then the service number, in its own colour and
            // carrying the dial span.
            SpanBuilder.create()
                    .append(new SpanText()
                            .setText(ResourceUtils.getString(R.string.uc_pwd_get_by_local_help_1))
                            .setColor(ResourceUtils.getColor(
                                    ThemeManager.getInstance().getColor(R.color.L_C011, R.color.D_C011))))
                    .append(new SpanText().setText(UserCenterSDK.getInstance().getUiOption().getServicePhone())
                            .setColor(ResourceUtils.getColor(R.color.uc_color_ff5040))
                            .setClickSpan(clickSpan))
                    .applyTo(tvFoundNothingTip);
            // Needed so taps reach the span; the transparent highlight removes the tap background.
            tvFoundNothingTip.setMovementMethod(LinkMovementMethod.getInstance());
            tvFoundNothingTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } else {
            llThirdInfo.setVisibility(View.GONE);
            llSecondInfo.setVisibility(View.VISIBLE);
            TextView tvPhone = findViewById(R.id.tv_choice_phone);
            tvPhone.setText(phone);
            TextView tvEmail = findViewById(R.id.tv_choice_email);
            tvEmail.setText(email);

            TextView tvGetPwdByPhone = findViewById(R.id.sendCodeBtnByPhone);
            TextView tvGetPwdByEmail = findViewById(R.id.sendCodeBtnByEmail);
            tvGetPwdByPhone.setOnClickListener(this);
            tvGetPwdByEmail.setOnClickListener(this);
            UcUiUtils.applyButtonStyle(this, tvGetPwdByPhone);
            UcUiUtils.applyButtonStyle(this, tvGetPwdByEmail);
        }
    }

    /**
     * Neither page opener finishes this activity, so Back from the next page returns to this
     * choice.
     */
    private void goToEmailPage() {
        Intent intent = new Intent();
        intent.setClass(this, PwdGetByEmail.class);
        intent.putExtra("email", email);
        intent.putExtra("username", userName);
        startActivity(intent);
    }

    private void goToPhonePage() {
        Intent intent = new Intent();
        intent.setClass(this, PwdGetByPhone.class);
        // These keys match what PwdGetByPhone reads in its onCreate.
        intent.putExtra("phone", phone);
        intent.putExtra("username", userName);
        startActivity(intent);
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onClick(View v) {
        if (UcUiUtils.isRapidRepeat(300)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.sendCodeBtnByPhone) {
            goToPhonePage();
            sendStatistics("zhmmfs", "phone", "click");
        } else if (id == R.id.sendCodeBtnByEmail) {
            goToEmailPage();
            sendStatistics("zhmmfs", "email", "click");
        } else if (id == R.id.title_btn_left) {
            sendStatistics("zhmmsr", "return", "click");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onViewInitialized() {
        // The screen is built here rather than in onCreate, which only calls super.
        applyDarkGuide();
    }
}
