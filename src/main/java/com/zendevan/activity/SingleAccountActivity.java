/*
 * Runs the single-account deregistration entry screen. Its confirm button needs a stored login
 * ticket, asks logoffGuide with "single" which verification route to use, then opens a password,
 * phone or customer-service screen for result code 5. When that screen returns with data, this
 * screen closes too. Page shows and back clicks are tracked under a fixed page name.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.library1.UserCenter2345Manager;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.library1.model.CommonV4Response;
import com.zendevan.library1.model.LoginGuideModel;
import com.zendevan.library1.network.callback.JsonCallback;
import com.zendevan.library1.network.request.UserCenterRequest;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.library1.util.StringUtils;
import com.zendevan.library1.util.ToastUtils;
import com.zendevan.ui.base.BaseActivity;

public class SingleAccountActivity extends BaseActivity {

    private TitleBarView mTitleBar;

    @Override
    protected int provideContentView() {
        return R.layout.activity_single_uc2345;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setTitle("账号注销");
        mTitleBar.setBtnRightVisibility(View.GONE);
        // The back button goes through onBackClick, so the return click is tracked before the
        // screen finishes.
        mTitleBar.getBtnLeft().setOnClickListener(v -> onBackClick(v));
        trackEvent("", "show");
        UcUiUtils.applyButtonStyle(this, findViewById(R.id.btn_sure));
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login ticket in UserCenterConfig is required; without one the user only sees a
                // login prompt and no request is sent.
                String ticket = UserCenterConfig.ticket;
                if (StringUtils.isEmpty(ticket)) {
                    ToastUtils.showLongToast("请先登录");
                    return;
                }
                // The "single" argument selects the single-account logoff guidance; the union
                // screen makes the same call with "union".
                UserCenterRequest request =
                    UserCenter2345Manager.getInstance().logoffGuide("single", ticket);
                if (request == null) return;
                // The failure and error overrides only pass control on to JsonCallback's default
                // handling.
                request.execute(new JsonCallback<CommonV4Response<LoginGuideModel>>() {

                    @Override
                    public void onResultFailed(CommonV4Response<LoginGuideModel> response) {
                        super.onResultFailed(response);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(CommonV4Response<LoginGuideModel> response) {
                        super.onResponse(response);
                        LoginGuideModel model = response.data;
                        if (null != model) {
                            Intent intent;
                            // Chooses the next screen from logoffWay. For "pwd" and "phone",
                            // logoffType is set to "single" and the whole model is passed as the
                            // "bean" extra. Any other value opens nothing.
                            if ("pwd".equals(model.logoffWay)) {
                                model.logoffType = "single";
                                intent = new Intent(SingleAccountActivity.this, PwdCancelActivity.class);
                                intent.putExtra("bean", model);
                                // Every route uses request code 5, which onActivityResult checks
                                // when the opened screen returns.
                                startActivityForResult(intent, 5);
                            } else if ("phone".equals(model.logoffWay)) {
                                model.logoffType = "single";
                                intent = new Intent(SingleAccountActivity.this, PhoneCancelActivity.class);
                                intent.putExtra("bean", model);
                                startActivityForResult(intent, 5);
                            } else if ("noway".equals(model.logoffWay)) {
                                // The "noway" route passes only the registration time, not the
                                // model.
                                intent = new Intent(SingleAccountActivity.this, CancelCustomerActivity.class);
                                intent.putExtra("regTime", model.regTime);
                                startActivityForResult(intent, 5);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onViewInitialized() {

    }

    @Override
    protected void performDataRequest() {

    }

    /**
     * This screen closes only when a code-5 screen returns with non-null data, whatever the
     * resultCode. Coming back without data leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == data) return;
        if (requestCode == 5) {
            finish();
        }
    }

    private void onBackClick(View v) {
        trackEvent("return", "click");
        finish();
    }
    /**
     * checkName becomes the position and refer the event id; for example, ("", "show") is sent
     * once from onCreate.
     */
    private void trackEvent(String checkName, String refer) {
        StatisticsBuilder.create().setPageName("zhzx").setPosition(checkName).setEventId(refer).send();
    }
}
