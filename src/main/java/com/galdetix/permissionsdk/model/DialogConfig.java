/*
 * Pairs a show flag with a PrivacyConfig, once for the privacy dialog and once for the guide
 * dialog.
 */
package com.galdetix.permissionsdk.model;

import com.galdetix.permissionsdk.ui.model.PrivacyConfig;

public class DialogConfig {
    public boolean showPrivacyDialog;
    public PrivacyConfig privacyDialog;

    public boolean showGuideDialog;
    public PrivacyConfig guideDialog;
}
