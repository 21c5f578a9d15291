/*
 * Clickable text span that paints its text in a given color. On tap it calls the
 * InnerPrivacyCallback method chosen by its type, ignoring taps that come too soon after the last
 * one.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;

public class PrivacyLinkSpan extends ClickableSpan {

    /**
     * Chooses which callback method onClick calls; any other value makes clicks do nothing.
     */
    public static final int TYPE_PRIVACY_POLICY = 0;
    public static final int TYPE_USER_PROTOCOL = 1;
    public static final int TYPE_TEENAGER_PROTOCOL = 2;
    public static final int TYPE_PRIVACY_SUMMARY = 3;

    private int color;
    private int type;
    private InnerPrivacyCallback callback;
    /**
     * Time of the last accepted click, kept per span instance; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    public PrivacyLinkSpan(int type, int color, InnerPrivacyCallback callback) {
        this.type = type;
        this.color = color;
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Ignore clicks within 800 ms of the previous one.
        long now = System.currentTimeMillis();
        // For example, after a click accepted at 1000 ms, a tap at 1500 ms is dropped (500 < 800)
        // and lastClickTime stays 1000, so a tap at 1900 ms passes.
        if (now - lastClickTime < 800) {
            return;
        }
        lastClickTime = now;
        // lastClickTime is already updated, so throttling applies even when the callback is null
        // and nothing is called.
        switch (type) {
            case TYPE_PRIVACY_POLICY:
                if (callback != null) {
                    callback.onPrivacyPolicyClick();
                }
                break;
            case TYPE_USER_PROTOCOL:
                if (callback != null) {
                    callback.onUserProtocolClick();
                }
                break;
            case TYPE_TEENAGER_PROTOCOL:
                if (callback != null) {
                    callback.onTeenagerProtocolClick();
                }
                break;
            case TYPE_PRIVACY_SUMMARY:
                if (callback != null) {
                    callback.onPrivacySummaryClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Super is not called, so only this color is set and the default link color and underline
        // are not applied.
        ds.setColor(color);
    }
}
