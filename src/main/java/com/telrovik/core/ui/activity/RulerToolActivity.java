/*
 * Shows the on-screen ruler and copies the two readings its view reports into two labels, adding
 * the unit to each. initViews looks up the title bar, the labels and the ruler view, so it runs
 * after setContentView.
 */
package com.telrovik.core.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.base.util.StatusBarUtils2;
import com.telrovik.R;
import com.telrovik.core.ui.widget.RulerToolView;

/**
 * 长度测量: the on-screen ruler; dragging its indicator shows the length under it in cm and mm.
 */
@Route(path = "/ar/activity/ruler")
public class RulerToolActivity extends ImmersiveActivity {

    private TextView cmText;
    private TextView mmText;

    private void initViews() {
        // Pads the title bar for the status bar, which onCreate makes transparent.
        StatusBarUtils2.applyStatusBarPadding(findViewSafely(R.id.title_bar));
        cmText = findViewSafely(R.id.tv_cm);
        mmText = findViewSafely(R.id.tv_mm);
        ((RulerToolView) findViewSafely(R.id.ruler_view)).setDisplayListener(new RulerToolView.OnDisplayListener() {
            @Override
            public void displayCm(String cm) {
                // The ruler view gives the number as text; the label only adds the unit.
                cmText.setText(cm + "厘米");
            }

            @Override
            public void displayMm(String mm) {
                mmText.setText(mm + "毫米");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs, so the flag is already false for anything the base
        // class does there.
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        StatusBarUtils2.makeStatusBarTransparent(this, true);
        setContentView(R.layout.activity_ruler_tool);
        initViews();
    }
}
