/*
 * Wraps a BridgeWebFragment so bridge handlers can toggle and colour refresh, reload, close, go
 * back, read visibility and push events to the page without touching the fragment directly. Each
 * fragment call is skipped when the fragment is missing, and such calls then do nothing or return
 * a default. The intercept flag is plain state kept only here.
 */
package com.lib.webbridge.h5;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.JsonObject;

public class BridgeWebController {
    protected BridgeWebFragment fragment = null;
    /**
     * False until the page sets it, and read back through isNeedIntercept.
     */
    protected boolean needIntercept = false;

    public BridgeWebController(final BridgeWebFragment fragment) {
        this.fragment = fragment;
    }

    public void setRefreshEnabled(boolean enabled) {
        if (this.fragment != null) {
            this.fragment.setRefreshEnabled(enabled);
        }
    }

    public void sendEvent(String eventType, JsonObject eventParams) {
        if (this.fragment != null) {
            this.fragment.callJsMethod(eventType, eventParams);
        }
    }

    public void finish() {
        if (this.fragment != null) {
            Activity activity = this.fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void reload() {
        if (this.fragment != null) {
            this.fragment.loadUrl();
        }
    }

    public Activity getActivity() {
        return this.fragment == null ? null : this.fragment.getActivity();
    }

    public boolean isNeedIntercept() {
        return needIntercept;
    }

    public void goBack() {
        if (this.fragment != null) {
            this.fragment.closeWindow(3);
        }
    }

    /**
     * Passes the fragment's value through unchanged; with no fragment the answer is 1.
     */
    public int isVisible() {
        if (this.fragment != null) {
            return this.fragment.getVisibility();
        }
        return 1;
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public void setRefreshColors(String bgColor, String headerColor) {
        // Color.parseColor throws on a string it cannot read. Because the background is parsed
        // first, a bad bgColor also skips the header colour, and the exception is only printed.
        try {
            if (this.fragment != null) {
                if (!TextUtils.isEmpty(bgColor)) {
                    this.fragment.setRefreshBackgroundColor(Color.parseColor(bgColor));
                }

                if (!TextUtils.isEmpty(headerColor)) {
                    this.fragment.setRefreshHeaderColor(Color.parseColor(headerColor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
