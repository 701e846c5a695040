package com.galdetix.permissionsdk.ui.model;

import com.galdetix.permissionsdk.model.AppInfo;
import com.galdetix.permissionsdk.ui.dialog.AbstractPmsDialog;

import java.util.List;

/**
 * Settings for both privacy dialogs. The button text, colour and background fields come from
 * DialogConfig.
 */
public class PrivacyConfig extends DialogConfig {
    public AbstractPmsDialog dialog;
    public String contentText;
    public int contentGravity;

    public String footerText;
    public String subtitleText;
    public String titleText;
    public String linkText;

    public boolean negativeVisible;
    /**
     * On: refusing in the privacy dialog is final at once; off: the privacy warning dialog comes
     * first.
     */
    public boolean showGuide;

    /**
     * A null or empty list leaves the permission section hidden.
     */
    public List<AppInfo> permissionItems;

}
