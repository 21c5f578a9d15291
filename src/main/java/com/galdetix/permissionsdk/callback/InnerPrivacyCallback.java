package com.galdetix.permissionsdk.callback;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

/**
 * The privacy dialogs' buttons plus the links in their text.
 */
public interface InnerPrivacyCallback extends OnConfirmClickListener {
    /**
     * The link callbacks take no view, unlike the inherited button clicks.
     */
    void onUserProtocolClick();

    void onPrivacyPolicyClick();

    void onPrivacySummaryClick();

    void onTeenagerProtocolClick();

    void onPrivacyAndProtocolAgreed();
}
