/*
 * Shows the confirmation screen after an account is cancelled: a fixed title, a hidden right
 * button and a back button. The title-bar back button records an event and closes the screen with
 * no result; system back keeps the default behavior. Page events share the name "zhzx" with the
 * cancellation notice screen.
 */
package com.zendevan.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.ui.base.BaseActivity;

public class CancelSuccessActivity extends BaseActivity {

    private TitleBarView titleBar;

    @Override
    protected void onViewInitialized() {
        initViews();
    }

    @Override
    protected void performDataRequest() {
    }

    @Override
    protected void bindEvent() {
        setupBackButton();
    }

    /**
     * Needs titleBar, which initViews assigns, so it must run after onViewInitialized.
     */
    private void setupBackButton() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                CancelSuccessActivity.this.finish();
            }
        });
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_cancel_success_uc2345;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onHandleArguments(@NonNull Bundle arguments) {
        super.onHandleArguments(arguments);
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

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("账号注销");
        titleBar.setBtnRightVisibility(View.GONE);
    }

    /**
     * The position and event id are sent as given under the fixed page name.
     */
    private void trackEvent(String positon, String eventid) {
        StatisticsBuilder.create()
                .setPageName("zhzx")
                .setPosition(positon)
                .setEventId(eventid)
                .send();
    }
}
