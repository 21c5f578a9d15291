/*
 * Shows a full-screen error page with a retry button and a back button for a failed upgrade
 * download. onCreate takes the update response and a "from" value from the intent, colours the
 * status bar, and swaps the retry background for theme 1. A retry with a network connection closes
 * the page and starts a new DownloadEngine download with those same two values.
 */
package com.jaltetor.upgradecore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltetor.commonlib.utils.CommonUtil;
import com.jaltetor.commonlib.utils.NetStateUtils;
import com.jaltetor.commonlib.utils.StatusBarUtils;
import com.jaltetor.upgradecore.R;
import com.jaltetor.upgradecore.bean.UnityUpdateResponse;
import com.jaltetor.upgradecore.manager.UpgradeManager;
import com.jaltetor.upgradecore.update.DownloadEngine;

public class ErrorPageActivity extends Activity implements View.OnClickListener {

    private TextView retryButton;
    private ImageView backButton;
    /**
     * Defaults to 3 when the extra is absent; it is passed to startDownload unchanged.
     */
    private int from;

    private UnityUpdateResponse updateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update2345_error_page);
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null if the intent or the extra is missing, and is then passed to
            // startDownload as null.
            updateResponse = (UnityUpdateResponse) intent.getSerializableExtra("unityUpdateResponse");
            from = intent.getIntExtra("from", 3);
        }

        StatusBarUtils.initStatusBar(this, getResources().getColor(R.color.update2345_B010), true);
        StatusBarUtils.setStatusBarDarkMode(this, true);
        // 使位于活动顶部的视图与状态栏重叠。
        StatusBarUtils.setStatusTranslucent(findViewById(R.id.error_page));

        retryButton = findViewById(R.id.tv_retry);
        backButton = findViewById(R.id.iv_back);
        // Only theme 1 gets the red retry background; with no config or any other theme the
        // layout's own background stays.
        if (UpgradeManager.getUpgradeConfig() != null && UpgradeManager.getUpgradeConfig().getTheme() == 1) {
            retryButton.setBackgroundResource(R.drawable.update_retry_button_red_theme);
        }
        retryButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_retry) {
            // With no connection a retry tap does nothing, and the page stays open.
            if (NetStateUtils.isNetworkConnected(CommonUtil.getContext())) {
                // The page closes before the download starts, and the download uses the
                // application context, so it does not depend on this activity.
                closeActivity();
                new DownloadEngine().startDownload(CommonUtil.getContext(), updateResponse, from);
            }
        } else {
            // Any other clicked view, in practice the back button, just closes the page.
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }

}
