/*
 * Confirmation screen for logging off the account from all apps. On confirm it checks the ticket
 * and requests a logoff guide of type "all" from UserCenter2345Manager. The returned logoffWay
 * decides the next screen: password check, SMS check, or customer contact, each started with
 * request code 5. It records statistics events under page name "xgmm" when shown and when the back
 * button is used. When logoffTag is set and differs from "2345", it rewrites the title and details
 * and hides the app list.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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

public class AllAccountActivity extends BaseActivity {

    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("账号注销");
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(this::onBackClick);
        // The "show" event has an empty position; only the back click sets one ("return").
        trackLogoffEvent("", "show");
        // The confirm button is styled here; its click handler is attached in bindEvent.
        UcUiUtils.applyButtonStyle(this, findViewById(R.id.btn_sure));
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onViewInitialized() {
        // Same tag rule as the entry screen. When a custom tag is set, the app list text and both
        // list-line views are hidden, not just renamed.
        if (!TextUtils.isEmpty(UserCenterConfig.logoffTag) && !TextUtils.equals("2345", UserCenterConfig.logoffTag)) {
            TextView tvAllTitle = findViewById(R.id.tv_logoff_all_title);
            TextView tvAllDetails = findViewById(R.id.tv_logoff_all_details);
            TextView tvAppList = findViewById(R.id.tv_app_list);
            View llListLine1 = findViewById(R.id.ll_list_line_1);
            View llListLine2 = findViewById(R.id.ll_list_line_2);
            tvAllTitle.setText(getString(R.string.logoff_all_title_2).replace("2345", UserCenterConfig.logoffTag));
            tvAllDetails.setText(getString(R.string.logoff_all_details).replace("2345", UserCenterConfig.logoffTag));
            tvAppList.setVisibility(View.GONE);
            llListLine1.setVisibility(View.GONE);
            llListLine2.setVisibility(View.GONE);
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_all_uc2345;
    }

    private void onBackClick(View view) {
        trackLogoffEvent("return", "click");
        finish();
    }

    /**
     * Every event from this screen shares the page name "xgmm"; only position and event id vary.
     */
    private void trackLogoffEvent(String position, String eventId) {
        StatisticsBuilder.create()
                .setPageName("xgmm")
                .setPosition(position)
                .setEventId(eventId)
                .send();
    }

    @Override
    protected void bindEvent() {
        this.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ticket = UserCenterConfig.ticket;
                // This re-checks login even though the openers already did, and tells the user
                // with a long toast.
                if (StringUtils.isEmpty(ticket)) {
                    ToastUtils.showLongToast("请先登录");
                    return;
                }

                // A null request ends the click without any message to the user.
                UserCenterRequest request = UserCenter2345Manager.getInstance().logoffGuide("all", ticket);
                if (request == null) {
                    return;
                }
                request.execute(new JsonCallback<CommonV4Response<LoginGuideModel>>() {
                    @Override
                    public void onResultFailed(CommonV4Response<LoginGuideModel> response) {
                        // Failure and error callbacks only defer to JsonCallback's defaults; no
                        // screen is opened and nothing local changes.
                        super.onResultFailed(response);
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(CommonV4Response<LoginGuideModel> response) {
                        super.onResponse(response);
                        // The next step depends only on data.logoffWay. A null data or an unknown
                        // value such as "email" opens nothing.
                        LoginGuideModel bean = response.data;
                        if (bean != null) {
                            String s = bean.logoffWay;
                            if ("pwd".equals(s)) {        //密码验证
                                // logoffType is set to "all" on the guide model before it is
                                // passed as the "bean" extra, so the verification screen knows
                                // which logoff it confirms.
                                bean.logoffType = "all";
                                Intent intent = new Intent(AllAccountActivity.this, PwdCancelActivity.class);
                                intent.putExtra("bean", bean);
                                startActivityForResult(intent, 5);
                            } else if ("phone".equals(s)) { //短信验证
                                bean.logoffType = "all";
                                Intent intent = new Intent(AllAccountActivity.this, PhoneCancelActivity.class);
                                intent.putExtra("bean", bean);
                                startActivityForResult(intent, 5);
                            } else if ("noway".equals(s)) { //联系客服
                                // The customer-contact path passes only regTime, not the whole
                                // model, and does not set logoffType.
                                Intent intent = new Intent(AllAccountActivity.this, CancelCustomerActivity.class);
                                intent.putExtra("regTime", bean.regTime);
                                startActivityForResult(intent, 5);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three flows use request code 5. Any returned Intent, whatever the resultCode, closes
        // this screen, so a child that finishes without setting result data leaves it open.
        if (data != null && requestCode == 5) {
            finish();
        }
    }
}
