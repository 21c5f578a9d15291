/*
 * Runs the union-account deregistration entry screen. It fills a description with the names from
 * UserCenterConfig.promptNameList. Its confirm button needs a stored login ticket and asks
 * logoffGuide with "union" for the verification route. It then opens a password, phone or
 * customer-service screen for result code 5 and closes itself when that screen returns with data.
 * Apart from the description text and the "union" type, the flow matches the single-account
 * screen, including the shared statistics page name.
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

import java.util.List;

public class UnionAccountLogoffActivity extends BaseActivity {

    private TitleBarView mTitleBar;

    @Override
    protected int provideContentView() {
        return R.layout.activity_union_logoff_uc2345;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBar.setTitle("账号注销");
        mTitleBar.setBtnRightVisibility(View.GONE);
        // Back clicks are tracked in onBackClick before the screen finishes.
        mTitleBar.getBtnLeft().setOnClickListener(v -> onBackClick(v));
        trackEvent("", "show");
        UcUiUtils.applyButtonStyle(this, findViewById(R.id.btn_sure));
    }

    @Override
    protected void bindEvent() {
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login ticket, only a login prompt is shown and no request is made.
                String ticket = UserCenterConfig.ticket;
                if (StringUtils.isEmpty(ticket)) {
                    ToastUtils.showLongToast("请先登录");
                    return;
                }
                // The "union" argument asks for union-account guidance; the same value is later
                // written into the model's logoffType.
                UserCenterRequest request =
                    UserCenter2345Manager.getInstance().logoffGuide("union", ticket);
                if (request == null) return;
                // The failure and error overrides only delegate to JsonCallback.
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
                            // For "pwd" or "phone", the model is tagged "union" and passed as
                            // "bean". "noway" passes only regTime. An unknown logoffWay opens
                            // nothing.
                            if ("pwd".equals(model.logoffWay)) {
                                model.logoffType = "union";
                                intent = new Intent(UnionAccountLogoffActivity.this, PwdCancelActivity.class);
                                intent.putExtra("bean", model);
                                // Request code 5 is what onActivityResult checks to close this
                                // screen.
                                startActivityForResult(intent, 5);
                            } else if ("phone".equals(model.logoffWay)) {
                                model.logoffType = "union";
                                intent = new Intent(UnionAccountLogoffActivity.this, PhoneCancelActivity.class);
                                intent.putExtra("bean", model);
                                startActivityForResult(intent, 5);
                            } else if ("noway".equals(model.logoffWay)) {
                                intent = new Intent(UnionAccountLogoffActivity.this, CancelCustomerActivity.class);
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
        // Joined names are put into the text_union_account_logoff string with String.format; an
        // empty list gives an empty name part.
        TextView tvDes = (TextView) findViewById(R.id.tv_union_logoff_desc);
        String promptNames = joinPromptNames(UserCenterConfig.promptNameList);
        if (TextUtils.isEmpty(promptNames)) promptNames = "";
        String string = getString(R.string.text_union_account_logoff);
        string = String.format(string, promptNames);
        tvDes.setText(string);
    }

    /**
     * Joins the non-empty names with "、", skipping null or empty entries: ["A", "", "B"] gives
     * "A、B", and a null or empty list gives "".
     */
    private String joinPromptNames(List<String> names) {
        if (names == null || names.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (TextUtils.isEmpty(name)) continue;
            // The separator goes in only once something has already been added, so the result
            // never starts or ends with "、".
            if (sb.length() > 0) sb.append("、");
            sb.append(name);
        }
        return sb.toString();
    }

    @Override
    protected void performDataRequest() {

    }

    /**
     * Finishes only when the code-5 screen returns non-null data; the resultCode is not looked at.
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
     * Uses the same page name as the single-account screen; checkName is the position and refer
     * the event id.
     */
    private void trackEvent(String checkName, String refer) {
        StatisticsBuilder.create().setPageName("zhzx").setPosition(checkName).setEventId(refer).send();
    }
}
