/*
 * Shows the user's bound email address in masked form, with a button that moves to the
 * email-change screen. The address arrives in the "extra_email" intent extra and is passed on
 * unchanged, and this screen then closes itself.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevan.PhoneUtils;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.ui.base.BaseActivity;

public class ModifyBindedEmailActivity extends BaseActivity {
    private TitleBarView titleBarView;

    @Override
    protected void bindEvent() {

    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_modify_binded_email_belongto_uc2345;
    }

    @Override
    protected void onViewInitialized() {
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once: the masked form is displayed, and the raw value is forwarded to the next
        // screen.
        String showsMail = getIntent().getStringExtra("extra_email");
        LinearLayout llSingleEmail = findViewById(R.id.llSingleEmail);
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setBtnRightVisibility(View.GONE);
        titleBarView.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatistics("return", "click");
                finish();
            }
        });
        titleBarView.setTitle("邮箱");
        llSingleEmail.setVisibility(View.VISIBLE);
        TextView tvSingleEmail = findViewById(R.id.tvShowBindedEmail);
        tvSingleEmail.setText("已绑定邮箱：" + PhoneUtils.maskEmail(showsMail));
        Button btnModifyEmail = findViewById(R.id.btnModifyEmail);
        UcUiUtils.applyButtonStyle(this, btnModifyEmail);
        btnModifyEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendStatistics("modify", "click");
                Intent intent = new Intent(ModifyBindedEmailActivity.this, ModifyBindedEmailByEmailActivity.class);
                intent.putExtra("extra_email", showsMail);
                startActivity(intent);
                // Finishing here means Back from the next screen skips this page.
                finish();
            }
        });
        sendStatistics("", "show");
    }


    /**
     * Every event is logged under page "jbyx"; an empty position marks the page-view event.
     */
    private void sendStatistics(String position, String block) {

        StatisticsBuilder.create().setPageName("jbyx")
                .setPosition(position)
                .setEventId(block).send();

    }
}
