/*
 * Hosts a MyBridgeWebView that fills the layout, with a thin horizontal progress bar drawn over
 * it, and forwards the web view's callbacks to an optional OnPageLoadListener. The WebViewClient
 * handles each navigation: it reloads http(s) links itself with the listener's headers, or sends
 * other schemes to the system as an Intent. The WebChromeClient moves the bar and passes titles
 * on. The listener and activity are read at callback time, so until setOnPageLoadListener is
 * called, page events only show in the bar. The back, pause, resume and destroy helpers do nothing
 * once the web view reports it is destroyed.
 */
package com.lib.webbridge.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge2.BridgeWebViewClient;
import com.lib.base.ui.listener.OnPageLoadListener;
import com.lib.webbridge.h5.MyBridgeWebView;

/**
 * A bridge web view with a load progress bar on top; page events go to the OnPageLoadListener.
 */
public class BridgeWebLayout extends FrameLayout {
    private final MyBridgeWebView webView;
    private final ProgressBar progressBar;
    private OnPageLoadListener listener;
    private Activity activity;

    public BridgeWebLayout(Context context) {
        this(context, null);
    }

    public BridgeWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new MyBridgeWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // The bar is 2 dp high, converted to pixels; a density of 3.0 gives 6 px. It is added
        // after the web view, so it draws on top of it.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * getResources().getDisplayMetrics().density)));
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BridgeWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                // With a listener, the URL is loaded again here with the listener's headers, and
                // returning true stops the WebView's own load, so the request is not made twice.
                // Without a listener, false lets the WebView load it with no extra headers.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    if (listener != null) view.loadUrl(uri.toString(), listener.getHeaderMap(uri.toString()));
                    return listener != null;
                }
                // Other schemes are deep links into apps.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // A listener that rejects the intent blocks the jump. With no listener, every deep
                // link is tried.
                if (listener != null && !listener.isDeeplinkWhite(intent)) return true;
                try {
                    (activity != null ? activity : getContext()).startActivity(intent);
                    if (listener != null) listener.onPageDeepLinkJump(uri.toString());
                } catch (Exception e) {
                    if (listener != null) listener.onDeepLinkAppUninstall(uri.toString());
                }
                // Non-web schemes are always consumed, even when blocked or failed, so the WebView
                // never tries to load them as a page.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                if (listener != null) listener.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPageFinished(url);
                    // The close control is offered only when there is page history to go back
                    // through.
                    if (view.canGoBack()) listener.showCloseView();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources are ignored; only a failure of the main document
                // reaches the listener.
                if (listener != null && request.isForMainFrame()) listener.onReceivedError();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors are forwarded for every frame, with no main-frame filter.
                if (listener != null) listener.onReceivedHttpError(view, request, errorResponse);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) listener.onReceivedTitle(view, title);
            }
        });
    }

    public MyBridgeWebView getWebView() {
        return webView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        this.listener = listener;
    }

    /** Goes back in the page history; false when there is none. */
    public boolean handleBack() {
        // The destroyed check comes first, so after destroyWebView back handling falls through to
        // false.
        if (!webView.isDestroyed() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void onActivityResult(int resultCode, Intent data) {
    }

    public void pauseWebView() {
        if (!webView.isDestroyed()) webView.onPause();
    }

    public void resumeWebView() {
        if (!webView.isDestroyed()) webView.onResume();
    }

    public void destroyWebView() {
        if (!webView.isDestroyed()) webView.destroy();
    }
}
