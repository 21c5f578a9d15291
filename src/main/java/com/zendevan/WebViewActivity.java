/*
 * Shows a web page whose URL and title come from the intent extras "extra_url" and
 * "extra_left_title". onCreate reads them and builds a WebView in code, adds it to the content
 * frame and loads the URL. It then wires the title bar's left button to finish. Back presses walk
 * the page history before leaving, and onDestroy detaches and destroys the WebView.
 */
package com.zendevan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zendevan.library1.util.UcLog;
import com.zendevan.ui.base.BaseActivity;

/**
 *  公共的SDK webview
 *
 */
public class WebViewActivity extends BaseActivity {

    private String leftTitle, url;
    private WebView webView;
    private TitleBarView titleBar;
    private FrameLayout contentLayout;

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int provideContentView() {
        return R.layout.activity_common_webview;
    }


    private void applyDarkGuide() {
    }
    private void initWebView() {
        UcLog.i("initWebView");
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        if (webSettings == null) return;
        // JavaScript is turned on only for a non-empty url; with an empty url nothing is loaded
        // anyway.
        enableJavaScript(webView, url);
        applyDarkGuide();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);// 隐藏缩放控件
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);

        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置使用缓存
        webSettings.setAppCacheEnabled(true);
        // 中间设置localStorage, sessionStorage等支持
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);

        // 允许cookie
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Without a content frame, the WebView is still created and loads the URL but is never
        // shown.
        if (contentLayout != null) {
            contentLayout.addView(webView);
        }

        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        contentLayout = (FrameLayout) findViewById(R.id.content);

        Intent intent = getIntent();
        if (null != intent) {
            leftTitle = intent.getStringExtra("extra_left_title");
            url = intent.getStringExtra("extra_url");
        }
        // Must run after the extras are read, because it uses url.
        initWebView();
        // The right button is hidden; only the left button acts, and it closes the activity.
        titleBar.setBtnRightVisibility(View.GONE);
        titleBar.getBtnLeft().setOnClickListener(v -> onBackClick(v));

        // Without a title extra, the title bar keeps its layout text.
        if (!TextUtils.isEmpty(leftTitle)) {
            titleBar.setTitle(leftTitle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != webView){
            // The WebView is removed from its parent before destroy, so it is detached from the
            // window first.
            contentLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // 如果可以返回的话，返回内嵌网页
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onViewInitialized() {
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    protected void performDataRequest() {
    }

    public void enableJavaScript(WebView webView, String url) {
        // Returns without change on a null view or an empty url; any exception from the settings
        // is printed and ignored.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            WebSettings webSettings = webView.getSettings();
            if (null == webSettings) {
                return;
            }
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
