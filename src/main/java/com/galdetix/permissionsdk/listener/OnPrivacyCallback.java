package com.galdetix.permissionsdk.listener;

/**
 * What the privacy dialogs tell the app; each method does nothing unless overridden.
 */
public abstract class OnPrivacyCallback {

    /**
     * Abstract with no abstract methods: a subclass overrides only the events it needs.
     */
    public void onAgreeClick() {
    }

    public void onDisagreeClick() {
    }

    public void onPrivacyAndProtocolAgreed() {
    }

    public void onUserProtocolClick() {
    }

    public void onPrivacyPolicyClick() {
    }

    public void onPrivacySummaryClick() {
    }

    public void onTeenagerProtocolClick() {
    }

    /**
     * Empty by default, so an error passes silently unless this is overridden.
     */
    public void onError() {
    }
}
