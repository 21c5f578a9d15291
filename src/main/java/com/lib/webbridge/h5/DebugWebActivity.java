/*
 * Debug screen for trying H5 pages by hand: reads a URL and display options from a form when the
 * go button is clicked. Strings starting with "http" open in BridgeWebActivity with a WebConfig
 * built from the form; anything else goes to the system as a view intent.
 */
package com.lib.webbridge.h5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lib.base.actiivty.BaseActivity;
import com.lib.base.util.AppConfig;
import com.lib.service.data.WebConfig;
import com.lib.webbridge.R;

public class DebugWebActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_web);
        EditText etInput = findViewSafely(R.id.et_input);
        RadioGroup rgImmersive = findViewSafely(R.id.rg_immersive_mode);

        EditText etStatusColor = findViewSafely(R.id.et_status_bar_color);
        RadioGroup rgFont = findViewSafely(R.id.rg_status_bar_font);

        RadioGroup rgTitle = findViewSafely(R.id.rg_title_bar);
        EditText etTitle = findViewSafely(R.id.et_title);

        // Views are passed in, so all values are read at click time, not when the screen is
        // created.
        findViewSafely(R.id.btn_go).setOnClickListener(view -> openInputUrl(etInput, rgImmersive, etStatusColor, rgFont
                , rgTitle, etTitle, view));
    }


    private static void openInputUrl(EditText etInput, RadioGroup rgImmersive, EditText etStatusColor, RadioGroup rgFont,
                                     RadioGroup rgTitle, EditText etTitle, View view) {
        // An empty input falls back to the field's hint text.
        String url = etInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
            url = etInput.getHint().toString();
        }
        if (!TextUtils.isEmpty(url)) {
            // The "http" prefix also matches https; any other scheme is handed to ACTION_VIEW.
            if (url.startsWith("http")) {
                WebConfig webConfig = new WebConfig();
                webConfig.setImmersiveStatusBar(rgImmersive.getCheckedRadioButtonId() == R.id.rb_immersive);
                // The color is passed on as raw text, with no parsing here.
                webConfig.setStatusBarColor(etStatusColor.getText().toString());
                webConfig.setStatusBarFontDark(rgFont.getCheckedRadioButtonId() == R.id.rb_font_dark);
                webConfig.setShowTitleBar(rgTitle.getCheckedRadioButtonId() == R.id.rb_has_title_bar);
                webConfig.setTitle(etTitle.getText().toString());
                BridgeWebActivity.startWithConfig(url, webConfig);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the intent is started from the application context,
                // not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    AppConfig.getApplication().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no app can open this text
                }
            }
        }
    }

}
