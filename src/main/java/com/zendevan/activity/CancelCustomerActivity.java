/*
 * Shows the account-cancellation notice. The help text combines the registration time passed in as
 * an argument with the service phone number, and the phone number is a link that opens the dialer.
 * The confirm button, the title-bar back button and system back all close the screen with
 * RESULT_OK and an empty intent, so the caller cannot tell which one was used. Views are built in
 * initViews, and the only click handler set later is the confirm button's. Page events go out
 * under the name "zhzx".
 */
package com.zendevan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UserCenterSDK;
import com.zendevan.common.ResourceUtils;
import com.zendevan.common.SpanBuilder;
import com.zendevan.common.SpanText;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.theme.ThemeManager;
import com.zendevan.ui.base.BaseActivity;

public class CancelCustomerActivity extends BaseActivity {
    private TitleBarView titleBar;
    private String regTime;

    @Override
    protected int provideContentView() {
        return R.layout.activity_cancel_customer_uc2345;
    }

    @Override
    protected void onViewInitialized() {
        initViews();
    }

    @Override
    protected void performDataRequest() {
    }

    @Override
    protected void bindEvent() {
        // Unlike the back paths, confirming records no event before closing.
        findViewById(R.id.btn_sure).setOnClickListener(this::onSureClick);
    }

    private void onSureClick(View v) {
        finishWithResult();
    }

    private void onBackClick(View v) {
        trackEvent("return", "click");
        finishWithResult();
    }

    /**
     * The result carries no extras; RESULT_OK is the only signal returned.
     */
    private void finishWithResult() {
        Intent bundle = new Intent();
        setResult(Activity.RESULT_OK, bundle);
        finish();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("账号注销");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(this::onBackClick);
        TextView textView = (TextView) findViewById(R.id.tv_found_nothing_tip);
        // Opens the dialer with the configured service phone, but only if some activity can handle
        // ACTION_DIAL.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + UserCenterSDK.getInstance().getUiOption().getServicePhone()));

                PackageManager packageManager = getPackageManager();
                if (packageManager != null && callIntent.resolveActivity(packageManager) != null) {
                    startActivity(callIntent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.title_color_phone));
                ds.setUnderlineText(false);    //去除超链接的下划线
            }
        };
        // Joins five segments in order: help text 1, regTime, help text 2, the service phone and
        // help text 3. Only the phone segment gets the distinct color and the click span. The
        // others use the pair color that ThemeManager picks from L_C011 and D_C011.
        SpanBuilder builder = SpanBuilder.create();
        builder.append(new SpanText().setText(ResourceUtils.getString(R.string.uc_cancel_customer_help_1))
                .setColor(ResourceUtils.getColor(ThemeManager.getInstance().getColor(R.color.L_C011, R.color.D_C011))))
                .append(new SpanText().setText(regTime)
                        .setColor(ResourceUtils.getColor(ThemeManager.getInstance().getColor(R.color.L_C011, R.color.D_C011))))
                .append(new SpanText().setText(ResourceUtils.getString(R.string.uc_cancel_customer_help_2))
                        .setColor(ResourceUtils.getColor(ThemeManager.getInstance().getColor(R.color.L_C011, R.color.D_C011))))
                .append(new SpanText().setText(UserCenterSDK.getInstance().getUiOption().getServicePhone())
                        .setColor(ResourceUtils.getColor(R.color.uc_color_ff5040)).setClickSpan(clickableSpan))
                .append(new SpanText().setText(ResourceUtils.getString(R.string.uc_cancel_customer_help_3))
                        .setColor(ResourceUtils.getColor(ThemeManager.getInstance().getColor(R.color.L_C011, R.color.D_C011))))
                .applyTo(textView);

        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan; the
        // transparent highlight hides the press background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
        // Read here because initViews inserts it into the help text.
        regTime = arguments.getString("regTime");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent("", "show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses the same page name, "zhzx", as CancelSuccessActivity.
     */
    private void trackEvent(String positon, String eventid) {
        StatisticsBuilder.create()
                .setPageName("zhzx")
                .setPosition(positon)
                .setEventId(eventid)
                .send();
    }
}
