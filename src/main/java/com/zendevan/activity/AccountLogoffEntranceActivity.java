/*
 * Entry screen for account logoff. It shows one clickable section per logoff type allowed by
 * UserCenterConfig.getLogoffTypeList() and closes itself when that list is null or empty. When
 * logoffTag is set and differs from "2345", that literal text in the section strings is replaced
 * with the tag. A tap forwards to the matching AccountPageLauncher opener, which repeats the login
 * check. A result with request code 5 and non-null data closes this screen.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zendevan.AccountPageLauncher;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.library1.UserCenterConfig;
import com.zendevan.ui.base.BaseActivity;

import java.util.List;

public class AccountLogoffEntranceActivity extends BaseActivity implements View.OnClickListener {
    private ViewGroup logoffSingleLayout;
    private ViewGroup logoffAllLayout;
    private ViewGroup logoffUnionLayout;
    private TitleBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("账号注销");
        titleBar.setBtnRightVisibility(View.GONE);
        // The left title button only closes the screen; the right button is hidden.
        titleBar.getBtnLeft().setOnClickListener(this::onBackClick);
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onViewInitialized() {
        logoffSingleLayout = findViewById(R.id.vg_logoff_single);
        logoffAllLayout = findViewById(R.id.vg_logoff_all);
        logoffUnionLayout = findViewById(R.id.vg_logoff_union);
        // Type codes are strings: "1" single-app, "2" all-app, "3" union logoff. Each section is
        // shown only if its code is in the list.
        List<String> logoffTypeList = UserCenterConfig.getLogoffTypeList();
        // With no configured types nothing can be offered, so the screen finishes. The layout
        // fields are already assigned, so bindEvent can still attach listeners.
        if (null == logoffTypeList || logoffTypeList.size() == 0) { //默认不支持注销
            finish();
            return;
        }
        if (logoffTypeList.contains("1")) { //单应用注销
            logoffSingleLayout.setVisibility(View.VISIBLE);
        } else {
            logoffSingleLayout.setVisibility(View.GONE);
        }

        if (logoffTypeList.contains("2")) { //全应用注销
            logoffAllLayout.setVisibility(View.VISIBLE);
        } else {
            logoffAllLayout.setVisibility(View.GONE);
        }

        if (logoffTypeList.contains("3")) { //联合账号注销
            logoffUnionLayout.setVisibility(View.VISIBLE);
        } else {
            logoffUnionLayout.setVisibility(View.GONE);
        }

        TextView tvLogoffSingleDesc = findViewById(R.id.tv_logoff_single_desc);
        TextView tvLogoffAll = findViewById(R.id.tv_logoff_all);
        TextView tvLogoffAllDesc = findViewById(R.id.tv_logoff_all_desc);
        // Example: with logoffTag "abc", each occurrence of "2345" in the three resource strings
        // becomes "abc". An empty tag or "2345" itself keeps the resource text unchanged.
        if (!TextUtils.isEmpty(UserCenterConfig.logoffTag) && !TextUtils.equals("2345", UserCenterConfig.logoffTag)) {
            tvLogoffSingleDesc.setText(getString(R.string.logoff_single_desc).replace("2345", UserCenterConfig.logoffTag));
            tvLogoffAll.setText(getString(R.string.logoff_all_title).replace("2345", UserCenterConfig.logoffTag));
            tvLogoffAllDesc.setText(getString(R.string.logoff_all_desc).replace("2345", UserCenterConfig.logoffTag));
        }
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_account_logoff_entrance_uc2345;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void bindEvent() {
        logoffSingleLayout.setOnClickListener(this);
        logoffAllLayout.setOnClickListener(this);
        logoffUnionLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 5 is the code the logoff flow screens are started with in
        // AllAccountActivity. Any returned Intent, whatever the resultCode, closes this entry
        // screen.
        if (data != null && requestCode == 5) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, so each section's id must match the id its layout was
        // found by.
        if (v.getId() == R.id.vg_logoff_single) {
            AccountPageLauncher.openSingleAccount(this);
        } else if (v.getId() == R.id.vg_logoff_all) {
            AccountPageLauncher.openAllAccount(this);
        } else if (v.getId() == R.id.vg_logoff_union) {
            AccountPageLauncher.openUnionAccountLogoff(this);
        }
    }
}
