package com.galdetix.permissionsdk.callback;

import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

/**
 * The privacy dialogs' listener: their two buttons plus the two links in the privacy text.
 */
public interface InnerPrivacyCallback extends OnConfirmClickListener {
    /**
     * PrivacyClickableSpan calls this for id 0 and onUserProtocolClick for any other id.
     */
    void onPrivacyPolicyClick();

    void onUserProtocolClick();

    void onPrivacyAndProtocolAgreed();
}
