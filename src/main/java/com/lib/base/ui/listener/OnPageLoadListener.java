package com.lib.base.ui.listener;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

/**
 * Page load events of a web layout, handed to its host.
 */
public interface OnPageLoadListener {
    void onPageStarted(String url);

    void onPageFinished(String url);

    void onPageDeepLinkJump(String uriString);

    void onDeepLinkAppUninstall(String uriString);

    void onReceivedTitle(WebView webView, String title);

    /**
     * Carries no detail; onReceivedHttpError gets the request and response.
     */
    void onReceivedError();

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    /** True when a deep link may be opened. */
    boolean isDeeplinkWhite(Intent intent);

    void showCloseView();

    /** Request headers for the url. */
    Map<String, String> getHeaderMap(String url);
}
