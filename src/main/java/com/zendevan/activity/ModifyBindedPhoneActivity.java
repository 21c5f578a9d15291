/*
 * Shows the masked bound phone number and a button that moves on to
 * ModifyBindedPhoneStep2Activity, passing the number along as the "phone" extra.
 */
package com.zendevan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevan.PhoneUtils;
import com.zendevan.R;
import com.zendevan.TitleBarView;
import com.zendevan.UcUiUtils;
import com.zendevan.library1.statistics.StatisticsBuilder;
import com.zendevan.ui.base.BaseActivity;

public class ModifyBindedPhoneActivity extends BaseActivity {

    /**
     * Read from the arguments bundle under "phone" in onHandleArguments; masked for display and
     * forwarded unchanged to the next step.
     */
    private String phone;

    private TextView phoneView;

    private Button changeButton;

    private TitleBarView titleBar;

    @Override
    protected int provideContentView() {
        return R.layout.activity_modify_binded_phone_step1_belongto_uc2345;
    }

    private void trackEvent(String position, String eventType) {
        StatisticsBuilder.create().setPageName("jbsj").setPosition(position).setEventId(eventType).send();

    }

    /**
     * Finds the views, shows the masked number and sets fixed labels; it must run before
     * bindEvent, which dereferences titleBar and changeButton.
     */
    private void applyDarkGuide() {
        phoneView = findViewById(R.id.tvPhone);
        phoneView.setText("已绑定手机号：" + PhoneUtils.maskAccount(phone));
        changeButton = findViewById(R.id.btnChange);
        changeButton.setText("更改手机号");
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("手机号");
        titleBar.setBtnRightVisibility(View.GONE);
        UcUiUtils.applyButtonStyle(this, changeButton);
    }

    @Override
    protected void bindEvent() {
        titleBar.getBtnLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("return", "click");
                finish();
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("modify", "click");
                Intent intent = new Intent(ModifyBindedPhoneActivity.this, ModifyBindedPhoneStep2Activity.class);
                intent.putExtra("phone", phone);
                // Finishing after starting step 2 means back from step 2 does not return to this
                // screen.
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onViewInitialized() {
        applyDarkGuide();
    }

    @Override
    protected void performDataRequest() {

    }

    @Override
    protected void onHandleArguments(@NonNull Bundle bundle) {
        super.onHandleArguments(bundle);
        phone = bundle.getString("phone");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page-show event is sent once per creation, under the page name "jbsj" used by every
        // event here.
        trackEvent("", "show");
    }
}
