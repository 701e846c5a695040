package com.galdetix.permissionsdk.listener;

/**
 * What the app hears from the privacy dialog. onPrivacyAndProtocolAgreed comes when the user
 * agrees, and also at once when the dialog need not show because the user agreed before;
 * onDisagreeClick when the user refuses for good.
 */
public interface OnPrivacyCallback {
    void onPrivacyPolicyClick();

    void onUserProtocolClick();

    /**
     * May arrive with no dialog shown, so don't rely on onAgreeClick having come first.
     */
    void onPrivacyAndProtocolAgreed();

    void onAgreeClick();

    void onDisagreeClick();

    void onError();
}
