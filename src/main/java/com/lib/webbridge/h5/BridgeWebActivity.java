/*
 * Hosts a BridgeWebFragment as a web page screen, reached by the ARouter path /activity/h5 or by
 * the static launch helpers. Launchers pack the url, an optional parcelable WebConfig and two
 * animation ids into an Intent. onCreate reads them back, applies the config's soft input, status
 * bar and background options, and installs the fragment. Back presses and results for request 444
 * are passed to the fragment, and destroying the activity releases the JsBridgeManager instance.
 */
package com.lib.webbridge.h5;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lib.base.actiivty.ImmersiveActivity;
import com.lib.base.log.AppLogger;
import com.lib.base.util.AppConfig;
import com.lib.base.util.ParamDecoder;
import com.lib.base.util.StatusBarUtils2;
import com.lib.service.data.WebConfig;
import com.lib.webbridge.R;

@Route(path = "/activity/h5")
public class BridgeWebActivity extends ImmersiveActivity {

    private static final String TAG = "BridgeWebActivity";
    public static final String PARAM_URL = "param_url";
    public static final String PARAM_ENTER_ANIM_ID = "param_enter_anim_id";
    public static final String PARAM_WEB_CONFIG = "param_web_config";
    public static final String PARAM_EXIT_ANIM_ID = "param_exit_anim_id";

    private BridgeWebFragment fragment;

    private int enterAnimId, exitAnimId;
    private WebConfig webConfig;

    public static void startFromUrl(String url) {
        // Builds the WebConfig from the url's own parameters through ParamDecoder, so page options
        // can travel inside the link itself.
        WebConfig config = new WebConfig(ParamDecoder.parseParams(url));
        startWithConfig(url, config);
    }


    private void applyAdjustResize() {
        try {
            // Resize mode is applied only when the adjustResize extra is exactly "1"; onCreate
            // calls this before super.onCreate.
            if (webConfig != null && TextUtils.equals("1", webConfig.getExtra("adjustResize"))) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWithConfig(String url, WebConfig webConfig) {
        // Passing -1 for both ids keeps the defaults, because applyAnimations ignores any negative
        // id and uses fade_in and fade_out.
        launch(url, webConfig, -1, -1);
    }

    public static void launch(String url, WebConfig webConfig, int enterAnimId, int exitAnimId) {
        Intent intent = new Intent();
        intent.setClass(AppConfig.getApplication(), BridgeWebActivity.class);
        intent.putExtra(PARAM_URL, url);
        if (webConfig != null) {
            intent.putExtra(PARAM_WEB_CONFIG, webConfig);
        }
        intent.putExtra(PARAM_ENTER_ANIM_ID, enterAnimId);
        intent.putExtra(PARAM_EXIT_ANIM_ID, exitAnimId);
        // The intent is started from the Application context, not an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    private void applyAnimations(Intent intent) {
        enterAnimId = R.anim.fade_in;
        exitAnimId = R.anim.fade_out;

        if (intent != null) {
            int enterId = intent.getIntExtra(PARAM_ENTER_ANIM_ID, -1);
            if (enterId >= 0) {
                enterAnimId = enterId;
            }

            int exitId = intent.getIntExtra(PARAM_EXIT_ANIM_ID, -1);
            if (exitId >= 0) {
                exitAnimId = exitId;
            }
        }

        // The same pair is used again in finish(), so with the defaults the opening and closing
        // transitions both fade.
        overridePendingTransition(enterAnimId, exitAnimId);

    }

    @Override
    protected int getStatusBarColor() {
        try {
            // A missing config gives a NullPointerException and an unparseable colour string gives
            // an IllegalArgumentException; both are caught, and the base class colour is used.
            return Color.parseColor(webConfig.getStatusBarColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getStatusBarColor();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(enterAnimId, exitAnimId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on only while the fragment is attached, so a result that arrives
        // after it is removed is dropped.
        if (requestCode == 444) {
            Fragment webFragment = fragment;
            if (webFragment != null && webFragment.isAdded()) {
                fragment.handleActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            // The fragment decides how to close, tagged as a system back; super.onBackPressed runs
            // only if the fragment was never created.
            fragment.closeWindow(BridgeConstant.BACK_FROM_SYSTEM);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra(PARAM_URL);
            webConfig = intent.getParcelableExtra(PARAM_WEB_CONFIG);
        }

        // 非沉浸式状态栏时为true
        immersiveEnabled = !WebConfig.isImmersiveStatusBar(webConfig);

        AppLogger.debug(TAG, "onCreate: " + url + ", " + webConfig);
        applyAdjustResize();
        super.onCreate(savedInstanceState);

        if (WebConfig.isImmersiveStatusBar(webConfig)) {
            applyTransparentStatusBar();

            // 状态栏字体颜色
            StatusBarUtils2.makeStatusBarTransparent(this, !WebConfig.isStatusBarFontDark(webConfig));
        }

        setContentView(R.layout.activity_common_web);

        applyAnimations(intent);

        // url starts as "" but is null when the intent lacks PARAM_URL, since getStringExtra
        // returns null for a missing key.
        fragment = BridgeWebFragment.newInstance(url, webConfig);
        FragmentManager manager = getSupportFragmentManager();
        // Commits synchronously, so the fragment is attached when onCreate returns; allowing state
        // loss avoids an exception if state was already saved.
        manager.beginTransaction()
                .replace(R.id.fl_web_container, fragment)
                .commitNowAllowingStateLoss();

        // 页面背景透明
        if (WebConfig.isBgTransparent(webConfig)) {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.transparent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bridge manager after the base teardown, each time this activity is
        // destroyed.
        JsBridgeManager.getInstance().release();
    }
}
